/*
 * FOLDER is the only container kind these rows can name.
 */
package ru.pelraro.logic.content

/**
 * The kind of container a mail_entity_reference row places its entity in.
 */
enum class MailEntityContainerType {
    FOLDER
}
