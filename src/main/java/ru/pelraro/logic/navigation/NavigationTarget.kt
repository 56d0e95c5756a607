/*
 * Adds handlers to the activity executor that start intents either from an activity or from a
 * plain context.
 */
package ru.pelraro.logic.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import ru.pelraro.logic.navigation.executor.ActivityNavigationExecutor
import ru.pelraro.logic.navigation.executor.NavigationExecutor

/** The activity a navigation opens from, with the arguments handed to what it opens. */
class NavigationTarget(activity: Activity) : ActivityNavigationExecutor(activity) {
    /**
     * This is the same Bundle as extras, not a copy, so anything put here is added to every intent
     * this target starts.
     */
    val arguments: Bundle
        get() = extras

    /** Opens what a navigation resolved to, or an intent it is handed. */
    interface Handler : NavigationExecutor<Context> {
        fun handle(intent: Intent) = startActivity(intent)
    }

    /** Opens from the activity. */
    class ActivityHandler(override val target: Activity) : Handler {
        override fun startActivity(intent: Intent) = target.startActivity(intent)
    }

    /** Opens from the app, in a new task, for when the activity may be gone. */
    class ContextHandler(override val target: Context) : Handler {
        /**
         * The intent is copied before the new-task flag is added, so the caller's intent stays
         * unchanged; Android needs this flag when a non-activity context starts an activity.
         */
        override fun startActivity(intent: Intent) = target.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
