package ru.pelraro.logic.content;

import ru.pelraro.data.entities.Identifier;

/**
 * An item of a mail list (a message, a thread, its representation in a folder or a meta thread);
 * each kind hands itself to the matching method of a visitor.
 */
public interface ContentItem<ID> extends Identifier<ID> {

    <T> T acceptVisitor(EntityReferenceFactory<T> visitor);
}
