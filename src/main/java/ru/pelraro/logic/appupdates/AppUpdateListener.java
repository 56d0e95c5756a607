/*
 * Callbacks that BaseAppUpdateManager makes from resume and startUpdate.
 */
package ru.pelraro.logic.appupdates;

/** Told that the store has a newer version, and how the user answered its offer. */
public interface AppUpdateListener {

    void onUpdateAvailable();

    void onUpdateFlowResult(AppUpdateFlowType flowType);
}
