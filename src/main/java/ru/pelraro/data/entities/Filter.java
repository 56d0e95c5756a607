package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A mail filter of an account; id is the server's.
 */
@DatabaseTable(tableName = "filters_table")
public class Filter implements Serializable {

    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "account")
    private String account;
}
