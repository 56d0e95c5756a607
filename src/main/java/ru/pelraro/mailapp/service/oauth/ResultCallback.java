/*
 * The result is nullable, so the status is what tells success apart from failure.
 */
package ru.pelraro.mailapp.service.oauth;

import android.support.annotation.Nullable;

/**
 * Gets what a call to the mail app's service gave: the result on success, else null, with the
 * status.
 */
public interface ResultCallback<T> {

    void onResult(@Nullable T result, OperationStatus status);
}
