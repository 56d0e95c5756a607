/*
 * Three levels, declared from least to most important, so their ordinal order follows importance.
 */
package ru.pelraro.logic.content;

/** The importance a letter was sent with. */
public enum MailPriority {
    LOW, NORMAL, HIGH
}
