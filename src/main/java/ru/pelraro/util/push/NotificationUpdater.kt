/*
 * Names the kinds of push and of notification button the notifications know, each paired with the
 * string the configuration uses for it.
 */
package ru.pelraro.util.push

/** Shows pushes as notifications. */
class NotificationUpdater {

    /** A kind of push, under its name in the configuration. */
    enum class PushMessageType(val configurationName: String) {
        SINGLE_MESSAGE("single_message")
    }

    /** A button of a push notification, under its name in the configuration. */
    enum class PushAction(val configurationName: String) {
        REPLY("reply")
    }
}
