/*
 * Kotlin extensions that each add one new listener to an Animator and adapt a single callback into
 * a lambda. Calling either twice adds two listeners, and nothing here removes them.
 */
package ru.pelraro.ui.fragments.tutorial

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Runs the action when the animation ends, cancelled or not. */
fun Animator.doOnEnd(action: (Animator) -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) = action(animation)
    })
}

/** Runs the action when the animation is cancelled. */
fun Animator.doOnCancel(action: (Animator) -> Unit) {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator) = action(animation)
    })
}
