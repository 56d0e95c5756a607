/*
 * Receives either the written file or a bare failure from a download.
 */
package ru.pelraro.logic.content.callbacks;

import java.io.File;

/** Told how a download to a file ended. */
public interface LoadCallback {

    void onSuccess(File file);

    void onError();
}
