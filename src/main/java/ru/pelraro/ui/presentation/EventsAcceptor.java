/*
 * Receiver of plate events. IMPRESSION is the only event, and PlatesPresenter sends it each time
 * it binds a plate.
 */
package ru.pelraro.ui.presentation;

/**
 * Takes the events of a shown plate.
 */
public interface EventsAcceptor {

    void onEvent(Event event);

    enum Event {
        IMPRESSION
    }
}
