/*
 * Switches a mail view between its content and a placeholder according to back presses, hide and
 * show calls, and the listener registry's activity. The stopped flag is the only value saved and
 * restored; it blocks registration and back-press handling. shown is set by the first back press
 * and from then on lets onActivated and onDeactivated swap content and placeholder.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

class MailViewImagePresenterImpl implements ListenerRegistry.RegistryListener, ImagePresenter {

    private final ImageView2 view;
    private final ListenerRegistry loader;

    private boolean shown;
    private volatile boolean stopped;

    @Override
    public Parcelable onSaveInstanceState() {
        return saveState();
    }

    public MailViewImagePresenterImpl(ListenerRegistry loader, ImageView2 view) {
        this.view = view;
        this.loader = loader;
    }

    @Override
    public void register() {
        if (!stopped) {

            loader.addListener(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = true;
        shown = true;
        // Returns false, after showing the placeholder, only when the registry is idle and the
        // presenter is not stopped; otherwise it reports the press as handled.
        boolean isLoading = loader.isActive();
        if (!isLoading && !stopped) {
            view.showPlaceholder();
        }

        if (!isLoading && !stopped) {
            result = false;
        }
        return result;
    }

    @Override
    public void onHide() {
        // Content is hidden and the listener dropped only on the first onHide after a start;
        // stopped is set either way.
        if (!stopped) {
            view.hideContent();
            view.show();
            loader.removeListener(this);
        }
        stopped = true;
    }

    @Override
    public void onShow() {
        stopped = false;
        loader.removeListener(this);
    }

    /**
     * shown is not saved, so after a restore, activation changes do nothing until the next back
     * press.
     */
    public State saveState() {
        return new State(stopped);
    }

    @Override
    public void restoreState(@NonNull Parcelable state) {
        stopped = ((State) state).stopped;
    }

    @Override
    public void onActivated() {
        if (shown) {
            view.hideContent();
            view.show();
        }
    }

    @Override
    public void onDeactivated() {
        if (shown) {
            view.showPlaceholder();
        }
    }

    public static class State implements Parcelable {
        private final boolean stopped;

        private State(boolean stopped) {
            this.stopped = stopped;
        }

        protected State(Parcel in) {
            stopped = in.readByte() != 0;
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // stopped is written as a single byte, 1 or 0, and read back as true for any non-zero
            // byte.
            dest.writeByte((byte) (stopped ? 1 : 0));
        }
    }
}
