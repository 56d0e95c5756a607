package ru.pelraro.logic.navigation

import android.app.Activity
import android.os.Bundle
import ru.pelraro.logic.navigation.executor.ActivityNavigationExecutor

/** The activity a navigation opens from, with the arguments handed to what it opens. */
class NavigationTarget(activity: Activity) : ActivityNavigationExecutor(activity) {
    val arguments: Bundle
        get() = extras
}
