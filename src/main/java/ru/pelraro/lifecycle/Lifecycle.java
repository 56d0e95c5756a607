package ru.pelraro.lifecycle;

/** The saved state of a screen, as the parts the screen builds are handed it. */
public interface Lifecycle {
}
