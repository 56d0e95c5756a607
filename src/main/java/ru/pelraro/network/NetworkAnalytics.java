package ru.pelraro.network;

/** Analytics of the app's network use, registered in the Locator at start-up. */
public interface NetworkAnalytics {
}
