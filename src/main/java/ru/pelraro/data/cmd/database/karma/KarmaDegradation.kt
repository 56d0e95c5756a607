/*
 * Holds a sender, a message id and an integer weight as one immutable value.
 */
package ru.pelraro.data.cmd.database.karma

data class KarmaDegradation(val sender: String, val msgId: String, val weight: Int)
