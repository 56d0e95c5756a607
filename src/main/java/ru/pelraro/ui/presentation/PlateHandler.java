/*
 * Adds an Android context to the plate presenter, which ConfiguredPlate needs to build its
 * execution flag when dismissed.
 */
package ru.pelraro.ui.presentation;

import android.content.Context;

/**
 * The presenter that shows a plate, in its context: a dismissed plate asks it to show the next one.
 */
public interface PlateHandler extends PlatePresenter {

    Context getContext();
}
