/*
 * Starts intents from the activity after adding the executor's one extras bundle.
 */
package ru.pelraro.logic.navigation.executor

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Opens what a navigation resolved to from an activity, with the extras set on it. */
open class ActivityNavigationExecutor(override val target: Activity) : NavigationExecutor<Activity> {
    val extras = Bundle()

    override fun startActivity(intent: Intent) {
        // putExtras changes the passed intent in place, so the extras stay on the caller's intent
        // afterwards.
        target.startActivity(intent.putExtras(extras))
    }
}
