/*
 * Reuses the new-filter form of its base class. On first creation it fills the form from the
 * database. On save it sends the form's parameters together with the filter's id, so the server
 * changes that filter. The account name and the filter id both come from the arguments that
 * newInstance sets.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.my.mail.R;

import java.sql.SQLException;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.CreateFilterProgress;
import ru.pelraro.ui.dialogs.ProgressResultDialog;
import ru.pelraro.ui.fragments.mailbox.newmail.Recipient;
import ru.pelraro.utils.Locator;

/**
 * The screen of a filter the account has: the filter's senders, folder and read mark as the filter
 * list last brought them into the database, to change and save on the server.
 */
public class FilterEditFragment extends NewFilterFragment {

    public static Fragment newInstance(String filterId, String accountName) {
        Fragment fragment = new FilterEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putString("filter_id", filterId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The form is filled only on first creation; a recreated screen keeps what its views
        // restore instead of reading the database again.
        if (savedInstanceState == null) {
            showFilter();
        }
        return root;
    }

    private void showFilter() {
        DatabaseHelper db = Locator.locate(getContext(), DatabaseHelper.class);
        try {
            Dao<Filter, String> filters = db.getDao(Filter.class);
            Dao<FilterCondition, Integer> conditions = db.getDao(FilterCondition.class);
            Filter filter = filters.queryForId(getArguments().getString("filter_id"));
            // Each condition of the filter gives one sender, added as a recipient in query order.
            for (FilterCondition condition : conditions.queryBuilder().where().eq("filter_id", new SelectArg(filter.getId())).query()) {
                getEmailView().addRecipient(new Recipient(condition.getFromEmail()));
            }
            setFolderId(filter.getFolder());
            MailBoxFolder folder = db.foldersDaoOf().queryBuilder().where().eq("account", new SelectArg(filter.getAccount()))
                    .and().eq("_id", filter.getFolder()).queryForFirst();
            // If no such folder is stored, the name comes from MailBoxFolder.getName for the id.
            getFolderView().setText(folder != null ? folder.getName() : MailBoxFolder.getName(getContext(), filter.getFolder()));
            getMarkAsReadBox().setChecked(filter.isMarkRead());
        } catch (SQLException e) {
            // A database failure here ends in an unchecked exception rather than a half-filled
            // form.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void createFilter() {
        ProgressResultDialog progress = CreateFilterProgress.newInstance(buildFilterParameters(),
                getArguments().getString("account_name"), getArguments().getString("filter_id"));
        // The dialog's result returns to this fragment as FILTER_ADDED_SUCCESS, through the result
        // handling of the base classes.
        progress.setResultTarget(this, RequestCode.FILTER_ADDED_SUCCESS);
        progress.show(getFragmentManager(), "progress_dialog");
    }

    @Override
    protected int getTitleRes() {
        return R.string.edit_filter;
    }
}
