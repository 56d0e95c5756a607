package ru.pelraro.util;

import android.content.Context;

/** The application's {@link SafeUtils}. */
public class SafeUtilsImpl implements SafeUtils {

    private final Context context;

    public SafeUtilsImpl(Context context) {
        this.context = context;
    }
}
