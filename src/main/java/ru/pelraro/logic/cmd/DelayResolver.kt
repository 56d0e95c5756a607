/*
 * Each constant computes its own wait when resolve is called, rather than storing a fixed value.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.config.ConfigurationRepository

/** How long a letter waits before it goes (milliseconds), so that it can still be taken back. */
enum class DelayResolver {
    DEFAULT {
        // Zero means the letter is sent without waiting.
        override fun resolve(context: Context): Long = 0L
    },
    /** A smart reply picked from a notification waits the configured send delay. */
    SMART_REPLY_CHOICE {
        // Read from the configuration on every call, so a changed send delay applies to the next
        // reply.
        override fun resolve(context: Context): Long = ConfigurationRepository.from(context).configuration
                .settingsSection.config.notificationSmartReplies.sendDelay
    };

    abstract fun resolve(context: Context): Long
}
