/*
 * An ORMLite row of the push_filter_action table, tied through its item_id column to the filter
 * row it belongs to.
 */
package ru.pelraro.logic.pushfilters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An action of a push notification filter.
 */
@DatabaseTable(tableName = "push_filter_action")
public class PushFilterActionEntity implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private int generatedId;

    /**
     * Foreign: the column stores the filter row's id, not the filter's fields.
     */
    @DatabaseField(columnName = "item_id", foreign = true)
    private PushFilterEntity item;
}
