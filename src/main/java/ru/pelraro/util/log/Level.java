/*
 * Declaration order matters: Log filters by it and offsets Android priorities by ordinal.
 */
package ru.pelraro.util.log;

/** Log levels, lowest first. */
public enum Level {
    V, D, I, W, E
}
