/*
 * Contract for cloud storage info. The presenter loads or shows the info, the view renders error,
 * loading and info states (optionally animated), and a listener handles link actions.
 */
package ru.pelraro.ui.cloud.presenter;

import ru.pelraro.logic.content.UserMailCloudInfo;

public interface CloudInfoPresenter {

    void showCloudInfo(UserMailCloudInfo userMailCloudInfo);

    void loadCloudInfo();

    interface CloudLinkListener {

        void onAction(String title, boolean showWebView);
    }

    interface CloudInfoView {

        void showError();

        void showInfo(UserMailCloudInfo userMailCloudInfo);

        void showLoading();

        void showInfoAnimated(UserMailCloudInfo userMailCloudInfo, boolean animate);
    }
}
