package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A condition of a mail filter.
 */
@DatabaseTable(tableName = "filter_condition")
public class FilterCondition implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    @DatabaseField(columnName = "filter_id", foreign = true)
    private Filter filter;
}
