/*
 * Trims both ends, then turns each run of whitespace into one space, so "  a\n\t b " gives "a b".
 */
package ru.pelraro.utils;

/** Puts text that came over several lines on one line, its parts apart by single spaces. */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static String format(String text) {
        return text.trim().replaceAll("\\s+", " ");
    }
}
