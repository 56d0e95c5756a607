/*
 * Gives a part of a screen one data manager through which it reads and changes mail.
 */
package ru.pelraro.logic.content

/** A part of a screen that reads the mailbox through the data manager. */
interface DataOwner {
    val dataManager: DataManager
}
