package ru.pelraro.logic.navigation.target

import android.app.Activity
import ru.pelraro.logic.navigation.executor.ActivityNavigationExecutor

/** Opens what a navigation resolved to from an activity. */
class ActivityNavigationTarget(activity: Activity) : ActivityNavigationExecutor(activity)
