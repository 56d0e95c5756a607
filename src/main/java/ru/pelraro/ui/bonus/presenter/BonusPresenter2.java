/*
 * Contract for a bonus list: a presenter with start, stop and reload, a view with list, loading,
 * error, empty and retry states, and a load-more listener.
 */
package ru.pelraro.ui.bonus.presenter;

import ru.pelraro.logic.bonus.BonusStorage;

public interface BonusPresenter2 {
    void start();
    void stop();
    void reload();

    interface BonusView {
        void showBonuses(BonusStorage.BonusList bonuses);
        void showLoading();
        void hideLoading();
        void showError();
        void showEmpty();
        void showRetry();
    }

    interface BonusLoadListener {
        void onLoadMore();
    }
}
