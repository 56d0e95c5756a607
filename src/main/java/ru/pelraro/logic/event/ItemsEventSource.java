package ru.pelraro.logic.event;

/** Where the events of a list's items, of type R, go: the list's screen. */
public interface ItemsEventSource<R> {
}
