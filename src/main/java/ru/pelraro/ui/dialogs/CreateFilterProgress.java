/*
 * Gives ProgressResultDialog its request. newInstance stores the filter, the login and an optional
 * filter id, and createCommand rebuilds the request from them when the base dialog starts it.
 */
package ru.pelraro.ui.dialogs;

import android.os.Bundle;

import ru.pelraro.data.cmd.server.CreateFilterRequest;
import ru.pelraro.data.cmd.server.EditFilterRequest;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;

/** Saves a filter of the account on the server: a new one, or the filter of the id when one is given. */
public class CreateFilterProgress extends ProgressResultDialog {

    public static ProgressResultDialog newInstance(FilterParameters parameters, String accountName) {
        // Stores a null filter id, which later selects a new filter rather than an edit.
        return newInstance(parameters, accountName, null);
    }

    public static ProgressResultDialog newInstance(FilterParameters parameters, String accountName, String filterId) {
        ProgressResultDialog dialog = new CreateFilterProgress();
        Bundle args = new Bundle();
        args.putSerializable("filter", parameters);
        args.putString("account_name", accountName);
        args.putString("filter_id", filterId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected BaseMailCommand<?, ?> createCommand() {
        String login = getArguments().getString("account_name");
        String filterId = getArguments().getString("filter_id");
        // The mailbox profile is looked up by login when the request is made, not when the dialog
        // is created.
        CreateFilterRequest.Params params = new CreateFilterRequest.Params(login,
                CommonDataManager.from(getContext()).getMailboxProfile(login), filterId,
                (FilterParameters) getArguments().getSerializable("filter"));
        // Both requests take the same params; only whether an id is present chooses between them.
        return filterId == null ? new CreateFilterRequest(getContext(), params) : new EditFilterRequest(getContext(), params);
    }
}
