/*
 * Splits photo display into view calls (request by URL or file, cancel, retry, complete) and
 * PhotoViewCallbacks, which receive a file, a drawable, a string-resource error or a retry notice.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos;

import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;

import java.io.File;

public interface PhotoView {

    void onPhotoRequested();

    void showPhotoUrl(String url);

    void showPhoto(File photo);

    void onCancel();

    void onRetry();

    void onComplete();

    public interface PhotoViewCallbacks {
        void showErrorRes(@StringRes int messageId);
        void showFile(File photoFile);
        void showDrawable(Drawable drawable);
        void onPhotoRetry();
    }
}
