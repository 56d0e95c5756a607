/*
 * Looks up whichever AdsManager the Locator holds for the context; the private constructor keeps
 * the class static-only.
 */
package ru.pelraro.logic.ads;

import android.content.Context;

import ru.pelraro.utils.Locator;

/** The app's ads manager. */
public final class AdsManagerProvider {

    private AdsManagerProvider() {
    }

    public static AdsManager get(Context context) {
        return Locator.locate(context, AdsManager.class);
    }
}
