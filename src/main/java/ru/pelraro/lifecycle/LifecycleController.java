/*
 * Keeps a screen's accesses in a map keyed by event class and params, on top of AccessorHolder's
 * queue. getOrCreateEvent either returns a live match with its owner updated, or creates, stores
 * and runs a new access. unregister removes an access that ended, and destroy cancels the
 * unfinished ones and drops them all.
 */
package ru.pelraro.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import ru.pelraro.logic.content.AccessStateSource;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.EventCreator;
import ru.pelraro.ui.fragments.mailbox.CallbackFactory;
import ru.pelraro.ui.fragments.mailbox.StateObservable;
import ru.pelraro.util.log.Log;

/**
 * The accesses a screen started, one per kind and params: a screen that asks again for an access it
 * already has gets the same one back (and its owner set to the screen as it is now).
 */
public class LifecycleController extends AccessorHolder implements AccessorComponent, StateObservable<AccessStateSource> {

    private static final Log LOG = Log.getLog(LifecycleController.class);

    private final Class<?> screen;
    /**
     * The map keeps insertion order, so destroy visits the oldest access first, and overwriting an
     * existing key keeps that key's place.
     */
    private final Map<Key, BaseAccessEvent<?, ?>> events = new LinkedHashMap<>();

    public LifecycleController(Class<?> screen) {
        this.screen = screen;
    }

    @Override
    public void handleIntent(Intent intent, CallbackFactory factory) {
        // the intents of the screens carry no accesses for it
    }

    @Override
    @SuppressWarnings("unchecked")
    public <O, P extends Serializable, E extends BaseAccessEvent<?, ?>> E getOrCreateEvent(O owner, Class<?> eventClass, P params, EventCreator<O, P, E> creator) {
        Key key = new Key(eventClass, params);
        E event = (E) events.get(key);
        // A completed match is not reused. Asked twice with equal params while the first access
        // runs, this returns the same event; after it completes, the next call creates a new one
        // and overwrites the entry.
        if (event != null && !event.isCompleted()) {
            ((BaseAccessEvent<O, ?>) event).setOwner(owner);
            return event;
        }
        event = creator.create(owner, params);
        events.put(key, event);
        // The new access runs now if the screen is attached, and otherwise waits in the inherited
        // queue until attach.
        runEvent(event);
        return event;
    }

    @Override
    public void unregister(Detachable<?> event) {
        // Removes the first entry whose value equals the access, without looking at keys.
        events.values().remove(event);
    }

    /** The screen is gone: its accesses are dropped and told so. */
    public void destroy() {
        for (Iterator<BaseAccessEvent<?, ?>> it = events.values().iterator(); it.hasNext(); ) {
            BaseAccessEvent<?, ?> event = it.next();
            if (!event.isCompleted()) {
                // Only unfinished accesses get onCancelled, and each entry is removed through the
                // iterator to avoid a ConcurrentModificationException.
                event.onCancelled();
            }
            it.remove();
        }
        LOG.d("Accesses of " + screen.getSimpleName() + " dropped");
    }

    /** Accesses end with their screen, so none is kept in its saved state. */
    public void saveState(Bundle outState) {
    }

    private static final class Key {
        private final Class<?> type;
        private final Serializable params;

        Key(Class<?> type, Serializable params) {
            this.type = type;
            this.params = params;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key key = (Key) o;
            // Params may be null, since Objects.equals and Objects.hash accept it; params changed
            // after being used as a key leave the entry unreachable by lookup.
            return type.equals(key.type) && Objects.equals(params, key.params);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, params);
        }
    }
}
