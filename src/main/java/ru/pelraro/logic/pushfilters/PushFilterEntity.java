/*
 * An ORMLite row of the push_filter_item table holding a generated long id and the account string;
 * action rows point to it by that id.
 */
package ru.pelraro.logic.pushfilters;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A push notification filter of an account.
 */
@DatabaseTable(tableName = "push_filter_item")
public class PushFilterEntity implements Serializable {

    @DatabaseField(columnName = "_id", generatedId = true)
    private long generatedId;

    @DatabaseField(columnName = "account")
    private String account;
}
