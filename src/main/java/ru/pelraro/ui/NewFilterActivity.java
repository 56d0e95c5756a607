/*
 * Hosts the filter screen. On first creation it uses the active account's login, unless the intent
 * carries a non-empty account_name, and adds FilterEditFragment (with filter_id) for the
 * edit-filter action or NewFilterFragment (with from_emails) for the add-filter action.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.ui.fragments.mailbox.FilterEditFragment;
import ru.pelraro.ui.fragments.mailbox.NewFilterFragment;

public class NewFilterActivity extends BaseMailActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Only on first creation; after recreation the fragment manager restores the fragment that
        // was already added.
        if (savedInstanceState == null){
            String accountName = getMailApplication().getDataManager().getActiveAccount().getLogin();
            if (getIntent() != null) {
                String accountFromIntent = getIntent().getStringExtra("account_name");
                if (!TextUtils.isEmpty(accountFromIntent)) {
                    accountName = accountFromIntent;
                }
                // An action matching neither resource string adds no fragment.
                if (getIntent().getAction().equals(getString(R.string.action_edit_filter))){
                    addFragment(R.id.fragment_container, FilterEditFragment.newInstance(getIntent().getStringExtra("filter_id"), accountName));
                } else if (getIntent().getAction().equals(getString(R.string.action_add_filter))){
                    addFragment(R.id.fragment_container, NewFilterFragment.newInstance(accountName, getIntent().getStringArrayExtra("from_emails")));
                }
            }
        }
    }

}
