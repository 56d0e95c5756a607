package ru.pelraro.data.sqlitehelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the columns of a table as the database has them.
 */
public final class TableColumns {

    private TableColumns() {
    }

    /** The table's column names in their order; empty for a table that does not exist. */
    public static Set<String> columnsOf(SQLiteDatabase database, String tableName) {
        Set<String> columns = new LinkedHashSet<>();
        // Binding the name as an argument keeps it out of the SQL text; a table that does not
        // exist yields no rows.
        Cursor cursor = database.rawQuery("SELECT name FROM pragma_table_info(?)", new String[]{tableName});
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
