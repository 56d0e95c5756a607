package ru.pelraro.logic.pushfilters;

/** A filter of an account's push notifications. */
public interface PushFilter {

    /** True while the notifications it covers come. */
    boolean getState();
}
