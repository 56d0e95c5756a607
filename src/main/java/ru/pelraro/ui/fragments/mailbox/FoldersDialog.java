/*
 * The dialog opens with an empty list and fills it when the folders command returns. Folders and
 * their names are added side by side, so a position in the list is also a position in folders. A
 * click sends the chosen folder to the target and closes the dialog, and a failed command leaves
 * the list empty.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.transport.HttpTransport;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandObserver;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.ui.dialogs.ResultDialogFragment;
import ru.pelraro.utils.Locator;

/**
 * The account's folders, as the server lists them, to choose one from; the choice goes to the
 * target as "folder_id" and "folder_name". The folder of the id given is shown chosen.
 */
public class FoldersDialog extends ResultDialogFragment {

    /**
     * Filled only from the command's result, in the server's order; the click handler reads it by
     * the clicked position.
     */
    private final List<MailBoxFolder> folders = new ArrayList<>();

    public static ResultDialogFragment newInstance(String accountName, int title, long checkedFolderId) {
        ResultDialogFragment dialog = new FoldersDialog();
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        args.putInt("title", title);
        args.putLong("checked_folder", checkedFolderId);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayAdapter<String> names = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getArguments().getInt("title"))
                .setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MailBoxFolder folder = folders.get(which);
                        sendResult(Activity.RESULT_OK, new Intent().putExtra("folder_id", folder.getId()).putExtra("folder_name", folder.getName()));
                        // Closes the dialog even after the state is saved, where a plain dismiss
                        // would throw.
                        dismissAllowingStateLoss();
                    }
                })
                .create();
        CommonDataManager dataManager = CommonDataManager.from(getContext());
        FolderDataManager mailbox = new FolderDataManager(dataManager.getMailboxProfile(getArguments().getString("account_name")));
        dataManager.runCommand(Locator.locate(getContext(), HttpTransport.class).getFoldersCommand(getContext(), mailbox), new CommandObserver() {
            @Override
            public <T> void onCommandExecuted(BaseMailCommand<?, T> command, T result) {
                // A result that is not OK is ignored, which leaves the list empty.
                if (!NetworkCommand.statusOK(result)) {
                    return;
                }
                for (Object folder : (List<?>) ((CommandStatus<?>) result).getData()) {
                    folders.add((MailBoxFolder) folder);
                    // ArrayAdapter redraws on each add, so rows appear as the folders are added.
                    names.add(((MailBoxFolder) folder).getName());
                    if (((MailBoxFolder) folder).getId() == getArguments().getLong("checked_folder") && dialog.getListView() != null) {
                        // Its position is the last one added: for folders with ids 0 and 5 and
                        // checked_folder 5, row 1 is checked. While the dialog has no list view
                        // yet, the check is skipped.
                        dialog.getListView().setItemChecked(folders.size() - 1, true);
                    }
                }
            }
        });
        return dialog;
    }
}
