/*
 * Callback that receives an auth result with its type, login and account.
 */
package ru.pelraro.ui.auth.universal;

import ru.pelraro.auth.AuthAccount;

public interface UniversalAuthListener {

    void onAuthResult(int authType, String login, AuthAccount authAccount);
}
