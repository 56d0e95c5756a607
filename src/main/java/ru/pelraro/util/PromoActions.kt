package ru.pelraro.util

import android.content.Context

/** Runs a promo's action with the context and the feature's name, when there are both. */
inline fun runPromoAction(context: Context?, feature: String?, action: (Context, String) -> Unit) {
    if (context != null && feature != null && feature.isNotBlank()) {
        action(context, feature)
    }
}
