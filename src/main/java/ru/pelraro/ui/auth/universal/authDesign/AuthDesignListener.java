/*
 * Callback notified when the account shown by the auth design changes.
 */
package ru.pelraro.ui.auth.universal.authDesign;

import ru.pelraro.auth.AuthAccount;

public interface AuthDesignListener {

    void onAccountChanged(AuthAccount authAccount);
}
