/*
 * Single accessor for the intent, shared by IntentNavigation and UrlNavigation.
 */
package ru.pelraro.logic.navigation;

import android.content.Intent;
import android.support.annotation.NonNull;

/** Where a link leads, as a segue resolved it: the intent that opens it. */
public interface NavigationTarget2 {

    @NonNull
    Intent getIntent();
}
