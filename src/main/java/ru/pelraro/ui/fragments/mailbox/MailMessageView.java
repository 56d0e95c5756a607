/*
 * View contract for a mail message screen: a placeholder, the message content with optional top
 * and bottom banners, a progress indicator and a retry action.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;

public interface MailMessageView {
    void showPlaceholder();

    void showMessage(MailMessageContent content, @Nullable BannersContent bcTop, @Nullable BannersContent bcBottom);

    void setProgressVisible(boolean b);

    void onRetry();
}
