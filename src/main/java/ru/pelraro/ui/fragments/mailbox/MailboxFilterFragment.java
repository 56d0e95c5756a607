/*
 * Shows one row per mail filter of an account; each row is the filter's sender addresses joined by
 * commas. onResume sends a FiltersRequest through CommonDataManager. On a successful result, the
 * account's filters and their conditions in the database are replaced first, then the list.
 * Tapping a row or the add item sends an implicit intent limited to this app's package. The
 * intent's action is the edit or add string, and it carries the account name, plus the filter id
 * when editing.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.my.mail.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.server.FiltersRequest;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;
import ru.pelraro.utils.Locator;

/**
 * The account's mail filters, as the server has them (kept in the app's database for their
 * editing): a tap opens one for editing, the menu makes a new one. The list is asked for anew each
 * time the screen comes back.
 */
public class MailboxFilterFragment extends BaseMailboxFragment {

    /**
     * Filled in the same order as the adapter, so a tapped row's position picks its filter.
     */
    private final List<Filter> filters = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View emptyView;
    private BaseToolbarPresenter toolbarController;

    /** The account of the intent's "account_name", else the active one. */
    public static Fragment newInstance(Intent intent) {
        Fragment fragment = new MailboxFilterFragment();
        Bundle args = new Bundle();
        args.putString("account_name", intent.getStringExtra("account_name"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.filters_list, container, false);
        BaseMailActivity activity = (BaseMailActivity) getActivity();
        CustomToolbar toolbar = (CustomToolbar) root.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(R.string.filters);
        toolbarController = new ToolbarManager().createToolbar(activity, toolbar);
        emptyView = root.findViewById(R.id.filters_empty);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = (ListView) root.findViewById(R.id.filters_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(filterIntent(R.string.action_edit_filter).putExtra("filter_id", filters.get(position).getId()));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // final so that the callback, which may run later, saves and shows under the account that
        // was asked for.
        final String login = getAccountName();
        CommonDataManager dataManager = CommonDataManager.from(getContext());
        FiltersRequest request = new FiltersRequest(getContext(), new ServerCommandEmailParams(login, dataManager.getMailboxProfile(login)));
        dataManager.runCommand(request, new CommandObserver() {
            @Override
            public <T> void onCommandExecuted(BaseMailCommand<?, T> command, T result) {
                // isAdded skips a result that arrives after the fragment has left its activity. At
                // that point getContext returns null and the views are not on screen.
                if (NetworkCommand.statusOK(result) && isAdded()) {
                    @SuppressWarnings("unchecked")
                    List<Filter> loaded = (List<Filter>) ((CommandStatus<?>) result).getData();
                    saveFilters(login, loaded);
                    showFilters(loaded);
                }
            }
        });
    }

    private void showFilters(List<Filter> loaded) {
        // Both lists are cleared and refilled from the same list, in the same order. For example,
        // a filter with senders A and B shows as "A, B". An empty result shows the empty view
        // instead.
        filters.clear();
        filters.addAll(loaded);
        adapter.clear();
        for (Filter filter : loaded) {
            adapter.add(TextUtils.join(", ", filter.getFromEmails()));
        }
        emptyView.setVisibility(filters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Puts the account's filters and their conditions in the database in place of those it had. */
    private void saveFilters(String login, List<Filter> loaded) {
        DatabaseHelper db = Locator.locate(getContext(), DatabaseHelper.class);
        try {
            Dao<Filter, String> filterDao = db.getDao(Filter.class);
            Dao<FilterCondition, Integer> conditionDao = db.getDao(FilterCondition.class);
            // Conditions are deleted first because they are found through a subquery on the
            // account's filter ids. Deleting the filters first would empty that subquery and leave
            // the old conditions behind.
            DeleteBuilder<FilterCondition, Integer> conditions = conditionDao.deleteBuilder();
            QueryBuilder<Filter, String> ids = filterDao.queryBuilder().selectColumns("id");
            ids.where().eq("account", new SelectArg(login));
            conditions.where().in("filter_id", ids);
            conditions.delete();
            DeleteBuilder<Filter, String> old = filterDao.deleteBuilder();
            old.where().eq("account", new SelectArg(login));
            old.delete();
            // Each filter is written, then one condition per sender address; a filter with no
            // senders gets no conditions.
            for (Filter filter : loaded) {
                filterDao.create(filter);
                for (String email : filter.getFromEmails()) {
                    conditionDao.create(new FilterCondition(filter, email));
                }
            }
        } catch (SQLException e) {
            // A database failure is rethrown unchecked, and nothing here catches it.
            throw new IllegalStateException(e);
        }
    }

    private String getAccountName() {
        // Read on each call, so the active account is looked up at the moment of use.
        String accountName = getArguments().getString("account_name");
        return TextUtils.isEmpty(accountName) ? ((BaseMailActivity) getActivity()).getDataManager().getActiveAccount().getLogin() : accountName;
    }

    private Intent filterIntent(int action) {
        // The action comes from a string resource, and setPackage limits the intent to this app's
        // own components.
        return new Intent(getString(action)).setPackage(getContext().getPackageName()).putExtra("account_name", getAccountName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(toolbarController.getStyle().getMessageMenu(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than add-filter go on to the base class.
        if (item.getItemId() == R.id.toolbar_action_add_filter) {
            startActivity(filterIntent(R.string.action_add_filter));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
