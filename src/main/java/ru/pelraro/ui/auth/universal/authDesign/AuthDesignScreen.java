/*
 * Contract for an auth design screen: back handling, its layout resource, the account it shows and
 * the content fragment it hosts.
 */
package ru.pelraro.ui.auth.universal.authDesign;

import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;

import ru.pelraro.auth.AuthAccount;

public interface AuthDesignScreen {
    void onBackPressed();

    @LayoutRes
    int getLayoutRes();

    void setAuthAccount(AuthAccount authAccount);

    Fragment getContentFragment();
}
