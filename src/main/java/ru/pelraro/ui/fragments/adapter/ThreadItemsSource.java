/*
 * Reads the letters of one thread for the current account straight from the database on every
 * call, and maps a position in that list to the letter's generated id.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.Locator;

/** The letters of a thread as the database holds them, newest first, that banners are placed among by their ids. */
public class ThreadItemsSource {

    private final Context context;
    private final MailThreadRepresentation representation;

    public ThreadItemsSource(Context context, MailThreadRepresentation representation) {
        this.context = context;
        this.representation = representation;
    }

    /** The generated id of the letter at the position, or -1. */
    public long getItemId(int position) {
        try {
            // Letters of this thread and of the logged-in account, newest date first; the login
            // goes in as a bound SelectArg, not as inline text.
            List<MailMessage> letters = Locator.locate(context, DatabaseHelper.class).messagesDaoOf().queryBuilder()
                    .orderBy("date", false).where().eq("mail_thread_id", representation.getMailThreadId())
                    .and().eq("account", new SelectArg(CommonDataManager.from(context).getLogin())).query();
            // Example: with three letters, positions 0 to 2 give ids and 3 gives -1; a database
            // error also gives -1.
            return position < letters.size() ? letters.get(position).getGeneratedId() : -1;
        } catch (SQLException e) {
            return -1;
        }
    }
}
