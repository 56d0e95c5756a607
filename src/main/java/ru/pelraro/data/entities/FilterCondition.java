/*
 * Stores one sender address of a filter as a row of filter_condition, linked by filter_id to its
 * Filter.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A condition of a mail filter: the address of a sender whose letters it takes.
 */
@DatabaseTable(tableName = "filter_condition")
public class FilterCondition implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "filter_id", foreign = true)
    private Filter filter;

    @DatabaseField(columnName = "from_email")
    private String fromEmail;

    /**
     * ORMLite uses this package-private constructor to build rows read from the table, and other
     * code uses the two-argument one.
     */
    FilterCondition() {
    }

    public FilterCondition(Filter filter, String fromEmail) {
        this.filter = filter;
        this.fromEmail = fromEmail;
    }

    public String getFromEmail() {
        return fromEmail;
    }
}
