/*
 * Counts impressions through the PlateCondition and shows the plate while that count lies in
 * [firstIndex, lastIndex]. onEvent adds to the count, and a key kept in the InMemoryStorage stops
 * a second count of the same event in the same process.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.text.TextUtils;

import ru.pelraro.ui.presentation.EventsAcceptor;
import ru.pelraro.utils.TimeProvider;

/**
 * Shows the plate while the count of its events (from 0) that the condition keeps is between the
 * first and the last index. An event counts once per run of the app: the in-memory storage keeps
 * when it was counted.
 */
public class EventPlateRule implements PlateRule {

    private final int firstIndex;
    private final int lastIndex;
    private final Event event;
    private final PlateCondition condition;
    private final TimeProvider time;
    private final InMemoryStorage memory;

    public EventPlateRule(int firstIndex, int lastIndex, Event event, PlateCondition condition, TimeProvider time, InMemoryStorage memory) {
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        this.event = event;
        this.condition = condition;
        this.time = time;
        this.memory = memory;
    }

    @Override
    public boolean isVisible(Context context) {
        // Example: with firstIndex 0, lastIndex 2 and a Stored condition, the plate shows while
        // the count is 0, 1 or 2; if each run adds one impression, the fourth run reads 3 and
        // hides it.
        int index = condition.count(event.name());
        return firstIndex <= index && index <= lastIndex;
    }

    @Override
    public void onEvent(Event event) {
        // The key includes the range, so rules with different ranges on the same event keep
        // separate marks.
        String countedKey = "counted_" + event.name() + "_" + firstIndex + "_" + lastIndex;
        if (event == this.event && TextUtils.isEmpty(memory.get(countedKey))) {
            condition.add(event.name());
            memory.put(countedKey, String.valueOf(time.now()));
        }
    }
}
