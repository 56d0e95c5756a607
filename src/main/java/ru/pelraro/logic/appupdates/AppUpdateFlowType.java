/*
 * The two outcomes BaseAppUpdateManager reports after starting a flexible update.
 */
package ru.pelraro.logic.appupdates;

/** How the user answered the update the store offered. */
public enum AppUpdateFlowType {
    FLEXIBLE_ACCEPT,
    FLEXIBLE_DECLINE
}
