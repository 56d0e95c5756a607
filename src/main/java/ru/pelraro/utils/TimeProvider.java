/*
 * Gives the current time in milliseconds through a single method; TimeUtils.Clock implements it
 * with the system clock.
 */
package ru.pelraro.utils;

/** The current time, in milliseconds. */
public interface TimeProvider {
    long now();
}
