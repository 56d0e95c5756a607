/*
 * Starts intents from any context and adds FLAG_ACTIVITY_NEW_TASK only when the context is not an
 * activity, because Android requires that flag there; addFlags also changes the caller's intent.
 */
package ru.pelraro.logic.navigation.executor

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Opens what a navigation resolved to from any context; outside an activity in a new task. */
class ContextExecutor(override val target: Context) : NavigationExecutor<Context> {

    override fun startActivity(intent: Intent) {
        target.startActivity(if (target is Activity) intent else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
