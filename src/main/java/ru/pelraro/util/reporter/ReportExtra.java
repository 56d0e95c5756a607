/*
 * Wraps the given strings in a fixed-size list; toString prints them like "[a, b]", and of() with
 * no values gives "[]".
 */
package ru.pelraro.util.reporter;

import java.util.Arrays;
import java.util.List;

/** The details that go with a report. */
public class ReportExtra {

    private final List<String> values;

    private ReportExtra(List<String> values) {
        this.values = values;
    }

    public static ReportExtra of(String... values) {
        return new ReportExtra(Arrays.asList(values));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
