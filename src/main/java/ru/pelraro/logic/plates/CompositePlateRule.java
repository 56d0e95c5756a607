/*
 * Same AND logic as AndRule, used as the type for a whole plate's rules.
 */
package ru.pelraro.logic.plates;

/**
 * The rules of one plate taken together: visible when all are.
 */
public class CompositePlateRule extends AndRule {

    public CompositePlateRule(PlateRule... rules) {
        super(rules);
    }
}
