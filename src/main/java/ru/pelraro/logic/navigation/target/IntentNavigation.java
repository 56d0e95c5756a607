/*
 * Hands back the very intent it was built with on every call, so a change one caller makes to it
 * shows up in later calls.
 */
package ru.pelraro.logic.navigation.target;

import android.content.Intent;
import android.support.annotation.NonNull;

import ru.pelraro.logic.navigation.NavigationTarget2;

/** Opens what the given intent opens. */
public class IntentNavigation implements NavigationTarget2 {

    private final Intent intent;

    public IntentNavigation(@NonNull Intent intent) {
        this.intent = intent;
    }

    @NonNull
    @Override
    public Intent getIntent() {
        return intent;
    }
}
