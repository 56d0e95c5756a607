package ru.pelraro.logic.navigation;

import android.support.annotation.Nullable;

/** Makes the token by which a web page opened from the app knows the account. */
public interface AuthTokenGenerator {

    /** The token for the account of the login, or null when it has none. */
    @Nullable
    String generate(String login);
}
