package ru.pelraro.logic.items.list;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentResult;

/** Keeps the last list of threads loaded. */
public class ThreadItemsProvider extends ItemsProvider<ContentResult<MailThreadRepresentation>> {
}
