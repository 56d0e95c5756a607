/*
 * Screen for creating a mail filter: the user picks sender addresses in a CompoundLetterView, a
 * target folder from a folders dialog and two checkbox options, then saves from the toolbar menu.
 * Input changes call refreshMenu, which invalidates the options menu so onPrepareOptionsMenu
 * re-evaluates isSaveEnabled for the save item. Saving runs canSave, whose validateEmails step
 * copies the entered addresses into selectedEmails. createFilter then builds FilterParameters from
 * that copy and shows a progress dialog. Results from the folder dialog, the address book and the
 * progress dialog all come back through onFragmentResult, and a successful save finishes the
 * activity. Folder id, folder name and addresses survive recreation through the saved instance
 * state.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.StubContext;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.addressbook.ContactSource;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.AddressBookActivity;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.CreateFilterProgress;
import ru.pelraro.ui.dialogs.ProgressResultDialog;
import ru.pelraro.ui.dialogs.ResultDialogFragment;
import ru.pelraro.ui.fragments.adapter.ContactSuggestions;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.mailbox.newmail.LetterViewHost;
import ru.pelraro.ui.fragments.mailbox.newmail.Recipient;
import ru.pelraro.view.letterview.EditableLetterView;

/**
 * Subclasses can change the title through getTitleRes and reach the views and folder id through
 * the protected getters and setFolderId.
 */
public class NewFilterFragment extends BaseMailboxFragment {

    private CompoundLetterView emailView;

    /**
     * Created in setupToolbar; its style supplies the navigation icon and the menu resource
     * inflated in onCreateOptionsMenu.
     */
    protected ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter toolbarController;
    private TextView folderView;
    private CheckBox markAsReadBox;
    private CheckBox applyToInboxBox;
    /**
     * -1 means no folder has been chosen yet, and canSave refuses to save in that state. A folder
     * result without a folder_id extra also falls back to -1.
     */
    private long folderId = -1;
    /**
     * Addresses handed to buildFilterParameters. addEmails fills it from the newInstance
     * arguments, and validateEmails replaces it on each save attempt, so it only matches the field
     * after canSave has passed.
     */
    private List<String> selectedEmails;
    private ru.pelraro.ui.fragments.AddressBookHelper addressBookHelper;
    /**
     * Opens the address book; the picked address comes back as ADD_ADDRESS in onFragmentResult.
     */
    private final CompoundLetterView.OnAddressBookClickListener addressClickListener = new CompoundLetterView.OnAddressBookClickListener() {
        @Override
        public void onAddressBookClick() {
            Intent intent = new Intent(getActivity(), AddressBookActivity.class);
            startActivityForResult(intent, RequestCode.ADD_ADDRESS);
        }
    };
    private final View.OnClickListener moveToFolderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The account name comes from the newInstance arguments; the chosen folder's id and
            // name return as MOVE_TO_FOLDER.
            ResultDialogFragment foldersDialog = FoldersDialog.newInstance(getArguments().getString("account_name"), R.string.action_move_to_folder, 0L);
            foldersDialog.setResultTarget(NewFilterFragment.this, RequestCode.MOVE_TO_FOLDER);
            // commitAllowingStateLoss lets the dialog be added even after the state has been
            // saved, accepting that the transaction may be lost if the activity is later restored.
            getFragmentManager().beginTransaction().add(foldersDialog, "FOLDER_SELECTION_DIALOG").commitAllowingStateLoss();
        }
    };
    /**
     * The whole row toggles the checkbox, so taps outside the box itself still change it.
     */
    private final View.OnClickListener markAsReadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            markAsReadBox.setChecked(!markAsReadBox.isChecked());
        }
    };
    private final View.OnClickListener applyToInboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyToInboxBox.setChecked(!applyToInboxBox.isChecked());
        }
    };
    /**
     * When editing of the addresses ends, an input left empty is reset.
     */
    private final EditableLetterView.OnEditFinishedListener letterViewListener = new EditableLetterView.OnEditFinishedListener() {
        @Override
        public void onEditFinished() {
            clearEmptyInput();
        }
    };

    /**
     * Typing in the address field re-checks whether the save item should be enabled.
     */
    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshMenu();
        }
    };

    /**
     * Adding or removing a recipient both refreshes the save item and resets an input left empty.
     */
    private EditableLetterView.OnLettersChangedListener letterEditListener = new EditableLetterView.OnLettersChangedListener() {

        @Override
        public void onLettersChanged() {
            refreshMenu();
            clearEmptyInput();
        }
    };

    /**
     * canSave must run first because it fills selectedEmails, which createFilter reads through
     * buildFilterParameters.
     */
    protected void trySaveFilter() {
        if (canSave()) {
            createFilter();
        }
    }

    private void clearEmptyInput() {
        if (emailView.getLetterCount() == 0 && TextUtils.isEmpty(emailView.getInputText())) {
            // Clear the text without notifying the view's own watcher
            emailView.getEditText().removeTextChangedListener(emailView.getInputTextWatcher());
            emailView.getEditText().setText("");
            emailView.getEditText().addTextChangedListener(emailView.getInputTextWatcher());
        }
    }

    /**
     * The keys written here are read back by onCreateView, the folder dialog listener and
     * createFilter. emails may be null or empty, in which case no initial recipients are added.
     */
    public static Fragment newInstance(String accountName, String[] emails) {
        Fragment fragment = new NewFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account_name", accountName);
        bundle.putStringArray("from_emails", emails);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Checks in order that there is no invalid text in the address field, that a folder is chosen,
     * and that every address is valid. Only the last step shows a message, and only it updates
     * selectedEmails.
     */
    private boolean canSave() {
        if (emailView.hasInvalidInput()) {
            return false;
        }
        if (folderId == -1) {
            return false;
        }

        if (!validateEmails()) {
            return false;
        }

        return true;
    }

    private boolean validateEmails() {
        List<String> emails = emailView.getEmails();
        for (String email : emails) {
            if (!Authenticator.EmailValidator.isValid(email)) {
                Toast.makeText(getActivity(), getString(R.string.invalid_email, email), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        selectedEmails = new ArrayList<>();
        selectedEmails.addAll(emails);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment takes part in the options menu and receives onCreateOptionsMenu
        // and onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_filter, container, false);
        // Creates toolbarController, which onCreateOptionsMenu reads.
        setupToolbar(root);

        emailView = (CompoundLetterView) root.findViewById(R.id.from);
        // No list adapter is set here; suggestions are wired up later in loadContacts through a
        // contact source.
        emailView.setAdapter((ListAdapter) null);
        emailView.setOnAddressBookClickListener(addressClickListener);
        emailView.setOnLettersChangedListener(letterEditListener);
        emailView.setOnEditFinishedListener(letterViewListener);
        emailView.setHost(new LetterViewHost(this));
        root.findViewById(R.id.moveTo).setOnClickListener(moveToFolderListener);

        folderView = (TextView) root.findViewById(R.id.folder);
        markAsReadBox = (CheckBox) root.findViewById(R.id.mark_as_read);
        applyToInboxBox = (CheckBox) root.findViewById(R.id.apply_to_inbox);
        root.findViewById(R.id.mark_as_read_container).setOnClickListener(markAsReadClickListener);
        root.findViewById(R.id.apply_to_messages_container).setOnClickListener(applyToInboxClickListener);


        // Addresses passed in through newInstance are added on first creation; after a
        // recreation, restoreState adds the saved recipients instead.
        String[] initEmails = getArguments().getStringArray("from_emails");
        if (savedInstanceState == null && initEmails != null && initEmails.length > 0) {
            addEmails(initEmails);
        }
        // Does nothing on first creation; after recreation it restores the folder and the
        // recipients.
        restoreState(savedInstanceState);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts are reloaded on each resume with the helper for the current activity.
        addressBookHelper = ru.pelraro.ui.fragments.AddressBookHelperProvider.get(getActivity());
        loadContacts();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshMenu();
    }

    /**
     * Casts the host to BaseMailActivity, so the fragment only works inside such an activity. The
     * toolbar becomes that activity's support action bar, with the title from getTitleRes.
     */
    private void setupToolbar(View root) {
        BaseMailActivity baseMailActivity = (BaseMailActivity) getActivity();
        View ActionbarShadow = root.findViewById(R.id.action_bar_shadow);
        CustomToolbar toolbar = (CustomToolbar) root.findViewById(R.id.toolbar);
        baseMailActivity.setSupportActionBar(toolbar);
        baseMailActivity.getSupportActionBar().setTitle(getTitleRes());
        ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager toolbarManager = new ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager();
        toolbarController = toolbarManager.createToolbar(getActivity(), toolbar, ActionbarShadow);
        toolbar.setNavigationIcon(toolbarController.getStyle().getNavigationIcon());
    }

    private void addEmails(String[] initEmails) {
        selectedEmails = new ArrayList<>();
        for (String email : initEmails) {
            if (Authenticator.EmailValidator.isValid(email)) {
                selectedEmails.add(email);
                emailView.addRecipient(new Recipient(email));
            }
        }
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreFolder(savedInstanceState);
            restoreEmails(savedInstanceState);
        }
    }

    private void restoreFolder(Bundle savedInstanceState) {
        // getLong returns 0 when the key is absent, but onSaveInstanceState always writes it.
        folderId = savedInstanceState.getLong("folder_id");
        String folderName = MailBoxFolder.getName(getActivity(), folderId);
        // Prefers the name looked up for the folder id and falls back to the text shown before
        // recreation when the lookup returns null.
        folderView.setText(folderName != null ? folderName : savedInstanceState.getString("folder_name"));
    }

    private void restoreEmails(Bundle savedInstanceState) {
        for (String email : savedInstanceState.getStringArrayList("from_emails")) {
            emailView.addRecipient(new Recipient(email));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the three values that restoreState reads back: folder id, displayed folder
        // name and recipient addresses.
        outState.putLong("folder_id", folderId);
        outState.putString("folder_name", folderView.getText().toString());
        outState.putStringArrayList("from_emails", emailView.getEmails());
    }

    @Override
    public void onFragmentResult(RequestCode from, int resultCode, Intent data) {
        super.onFragmentResult(from, resultCode, data);
        // Only successful results are handled; a cancelled dialog leaves the current state
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (from == RequestCode.MOVE_TO_FOLDER) {
                    folderId = data.getLongExtra("folder_id", -1);
                    folderView.setText(data.getStringExtra("folder_name"));
                    // The folder text changed, so the save item may now be enabled.
                    refreshMenu();
                } else if (from == RequestCode.ADD_ADDRESS) {
                    String email = data.getStringExtra("contact_email");
                    if (!TextUtils.isEmpty(email)) {
                        // Empty or missing addresses from the address book are ignored.
                        emailView.addRecipient(new Recipient(email));
                    }
                }
            }
            // This is checked outside the data null test, so a successful progress dialog closes
            // the screen even when it returns no Intent.
            if (from == RequestCode.FILTER_ADDED_SUCCESS) {
                getActivity().finish();
            }
        }
    }

    private void loadContacts() {
        // The currently typed text seeds the contact suggestions; with no edit text an empty
        // string is used.
        String input = emailView.getEditText() != null ? emailView.getEditText().getText().toString() : "";
        ContactSource contactSource = ContactSuggestions.createContactSource(getActivity(), addressBookHelper, input);
        emailView.setContactSource(contactSource);
        emailView.getEditText().addTextChangedListener(emailTextWatcher);
        CommonDataManager.from(getContext()).requestSync("com.my.mailbox.contacts");
    }

    protected void refreshMenu() {
        // Invalidating the menu makes Android call onPrepareOptionsMenu again, which recomputes
        // the save item's enabled state.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu must contain toolbar_action_save_filter, because onPrepareOptionsMenu
        // looks that item up.
        inflater.inflate(toolbarController.getStyle().getSpamMenu(), menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.toolbar_action_save_filter).setEnabled(isSaveEnabled());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance to consume the item.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.toolbar_action_save_filter:
                // The save item can be enabled while canSave still rejects the input, for instance
                // with an invalid address, so the full check runs here.
                trySaveFilter();
                return true;
            case android.R.id.home:
                getActivity().finish();
                return true;
        }
        return false;
    }

    protected boolean isSaveEnabled() {
        // Looser than canSave: it only requires a shown folder name and at least one recipient,
        // without validating the addresses.
        return !TextUtils.isEmpty(folderView.getText()) && emailView.getEmails().size() != 0;
    }

    @Analytics
    protected void createFilter() {
        Bundle arguments = getArguments();
        String accountName = arguments.getString("account_name");
        // The progress dialog reports back as FILTER_ADDED_SUCCESS, and onFragmentResult turns
        // that into finishing the activity.
        ProgressResultDialog progress = CreateFilterProgress.newInstance(buildFilterParameters(), accountName);
        progress.setResultTarget(this, RequestCode.FILTER_ADDED_SUCCESS);
        progress.show(getFragmentManager(), "progress_dialog");

        // The event is only reported while the fragment is attached to an activity
        ContextWrapper analytics = isAdded() ? getActivity() : new StubContext();
        // Ordered map holding the action and both options as "true" or "false" strings, for
        // example {Action=Add, MarkAsRead=true, ApplyToAll=false}.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Action", String.valueOf("Add"));
        params.put("MarkAsRead", String.valueOf(isMarkAsRead()));
        params.put("ApplyToAll", String.valueOf(isApplyToInbox()));
        if (!(analytics instanceof StubContext)) {
            AnalyticsTracker.from(analytics).logEvent("Settings_Filters_Action", params);
        }
    }

    protected FilterParameters buildFilterParameters() {
        FilterParameters.Builder builder = new FilterParameters.Builder();
        builder.setFromEmails(selectedEmails)
                .setFolderId(folderId)
                .setMarkAsRead(markAsReadBox.isChecked());

        if (applyToInboxBox.isChecked()) {
            // When the box is checked, the filter also gets a folder list holding the single id 0;
            // otherwise no folder list is set.
            builder.setApplyToFolders(new Long[]{0L});
        }

        return builder.build();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Contacts are reloaded once READ_CONTACTS no longer needs to be requested, whatever
        // request code the result came with.
        if (!Permission.READ_CONTACTS.shouldBeRequested(getActivity())) {
            loadContacts();
        }
    }

    protected CompoundLetterView getEmailView() {
        return emailView;
    }

    protected CheckBox getMarkAsReadBox() {
        return markAsReadBox;
    }

    protected TextView getFolderView() {
        return folderView;
    }

    protected void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    @Keep
    protected boolean isApplyToInbox() {
        return applyToInboxBox.isChecked();
    }

    /**
     * createFilter reports this value as MarkAsRead.
     */
    @Keep
    protected boolean isMarkAsRead() {
        return markAsReadBox.isChecked();
    }

    /**
     * Subclasses override this to change the toolbar title set in setupToolbar.
     */
    @StringRes
    protected int getTitleRes() {
        return R.string.add_filter;
    }


}
