/*
 * Shows the account's address-book emails in a plain list and returns the one the user taps to the
 * caller.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.pelraro.ui.fragments.AddressBookHelper;
import ru.pelraro.ui.fragments.AddressBookHelperProvider;

/** The account's address book, to pick an address from: it goes back as "contact_email". */
public class AddressBookActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        list.setId(android.R.id.list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap sets RESULT_OK with the email string and finishes, while leaving without a
                // tap keeps the activity's default canceled result.
                setResult(Activity.RESULT_OK, new Intent().putExtra("contact_email", adapter.getItem(position)));
                finish();
            }
        });
        setContentView(list);
        final AddressBookHelper addressBook = AddressBookHelperProvider.get(this);
        // Emails are added only when the helper's load callback runs, so the list starts empty and
        // fills in afterwards; by default ArrayAdapter.addAll refreshes the list.
        addressBook.load(new Runnable() {
            @Override
            public void run() {
                adapter.addAll(addressBook.getEmails());
            }
        });
    }
}
