/*
 * Delivers request headers to a listener held only through a weak reference, so the loader does
 * not keep the listener alive. loadHeaders ignores its context and synchronously reports an empty
 * map, or does nothing once the listener has been collected.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HeadersLoader {

    @NonNull
    private final WeakReference<HeadersListener> listenerRef;

    public interface HeadersListener {
        void onHeadersLoaded(@NonNull Map<String, List<String>> headers);
    }

    public HeadersLoader(@NonNull HeadersListener headersListener) {
        listenerRef = new WeakReference<>(headersListener);
    }

    public void loadHeaders(@Nullable Context context) {
        HeadersListener listener = listenerRef.get();
        if (listener != null) {
            listener.onHeadersLoaded(Collections.<String, List<String>>emptyMap());
        }
    }
}
