/*
 * An immutable holder of the two numbers of a banner placement rule, the leading count and the
 * period, with no logic of its own.
 */
package ru.pelraro.ui.fragments.adapter;

/** Where banners go in a list: the first after a number of items, then one every period items (0: one only). */
public class LeadingPeriodicRule {

    private final int leading;
    private final int period;

    public LeadingPeriodicRule(int leading, int period) {
        this.leading = leading;
        this.period = period;
    }

    public int getLeading() {
        return leading;
    }

    public int getPeriod() {
        return period;
    }
}
