/*
 * EditorFactory only ever builds MESSAGE and THREAD; META_THREAD is never its kind.
 */
package ru.pelraro.logic.content

/**
 * The kind of entity a mail_entity_reference row points at.
 */
enum class MailEntityType {
    MESSAGE,
    THREAD,
    META_THREAD
}
