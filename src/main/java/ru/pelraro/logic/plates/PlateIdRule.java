/*
 * Shows the plate until the ExecutionFlag keyed by its id is marked executed, reading the flag on
 * each check; it keeps no state and ignores events.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import ru.pelraro.ui.fragments.adapter.ExecutionFlag;
import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * The plate of the id, shown until it is dismissed: dismissing marks the execution flag of the id.
 */
public class PlateIdRule implements PlateRule {

    private final String plateId;

    public PlateIdRule(String plateId) {
        this.plateId = plateId;
    }

    @Override
    public boolean isVisible(Context context) {
        return !new ExecutionFlag(context, plateId).isExecuted();
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
    }
}
