/*
 * One value; it carries no data beyond its name.
 */
package ru.pelraro.logic.content

/** The bars that show an action menu. */
enum class BarPlace {
    MESSAGES_IN_THREAD_TOOLBAR
}
