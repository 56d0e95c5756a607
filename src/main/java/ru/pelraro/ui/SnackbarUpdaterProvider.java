/*
 * Gives callers the screen's SnackbarUpdater.
 */
package ru.pelraro.ui;

import ru.pelraro.logic.content.SnackbarUpdater;

/** Holds the snackbar of its screen. */
public interface SnackbarUpdaterProvider {

    SnackbarUpdater getSnackbarUpdater();
}
