/*
 * Contract of every plate rule: a visibility check plus event delivery inherited from
 * EventsAcceptor.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Decides whether a plate is shown; hears the plate's events (impressions) too.
 */
public interface PlateRule extends EventsAcceptor {
    boolean isVisible(Context context);
}
