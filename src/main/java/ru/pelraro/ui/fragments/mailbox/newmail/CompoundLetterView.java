/*
 * Keeps an ordered list of Recipient objects and, in the letters column, one TextView per
 * recipient; every change updates both. Typed text goes through inputTextWatcher, which cuts
 * finished addresses off the input and passes each one through addTyped to addRecipient.
 * finishEdit does the same for the leftover text when an editor action fires or the input loses
 * focus, then tells the edit-finished listener. Every addition or removal calls
 * notifyLettersChanged. Address suggestions come from an adapter set on the input.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.addressbook.ContactSource;
import ru.pelraro.view.letterview.EditableLetterView;

/**
 * An address field: the addresses it holds (its letters), each shown on a line of its own (a tap
 * takes it out), and a text field under them where a typed address becomes a letter at a comma, a
 * semicolon or a space, or when the typing is done. A button opens the address book.
 */
public class CompoundLetterView extends LinearLayout {

    /** Told when the address book button is tapped. */
    public interface OnAddressBookClickListener {
        void onAddressBookClick();
    }

    /**
     * Index i here matches the i-th child of letters: addRecipient appends to both, and a tap
     * removes from both.
     */
    private final List<Recipient> recipients = new ArrayList<>();
    private final LinearLayout letters;
    private final EditableLetterView input;
    private OnAddressBookClickListener addressBookClickListener;
    private EditableLetterView.OnLettersChangedListener lettersChangedListener;
    private EditableLetterView.OnEditFinishedListener editFinishedListener;
    private LetterViewHost host;

    private final TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int end = Math.max(s.toString().lastIndexOf(','), Math.max(s.toString().lastIndexOf(';'), s.toString().lastIndexOf(' ')));
            if (end >= 0) {
                String typed = s.subSequence(0, end).toString();
                s.delete(0, end + 1);
                // Doubled separators such as "x,,y" give an empty piece; addTyped drops it.
                // Trailing separators give no piece at all.
                for (String part : typed.split("[,; ]")) {
                    addTyped(part);
                }
            }
        }
    };

    public CompoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        letters = new LinearLayout(context);
        letters.setOrientation(VERTICAL);
        addView(letters);
        LinearLayout row = new LinearLayout(context);
        input = new EditableLetterView(context);
        // A single-line field sends Enter as an editor action, which ends the edit and does not
        // add a new line.
        input.setSingleLine();
        input.addTextChangedListener(inputTextWatcher);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every action id is handled alike and consumed by returning true.
                finishEdit();
                return true;
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the field also turns leftover text into a letter, so an address
                    // typed without a separator is kept.
                    finishEdit();
                }
            }
        });
        // A width of 0 with weight 1 lets the input take the whole row width left after the
        // address-book button.
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button addressBook = new Button(context);
        addressBook.setId(R.id.address_book);
        addressBook.setText(R.string.address_book);
        addressBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressBookClickListener != null) {
                    addressBookClickListener.onAddressBookClick();
                }
            }
        });
        row.addView(addressBook);
        addView(row);
    }

    private void addTyped(String text) {
        // The text is trimmed, and whitespace alone is ignored; the address form is not checked,
        // and repeats are added again.
        if (!TextUtils.isEmpty(text.trim())) {
            addRecipient(new Recipient(text.trim()));
        }
    }

    private void finishEdit() {
        addTyped(getInputText());
        // The text is cleared after it is read. Clearing runs the watcher on empty text, which
        // finds no separator and adds nothing.
        input.getText().clear();
        if (editFinishedListener != null) {
            editFinishedListener.onEditFinished();
        }
    }

    public void addRecipient(final Recipient recipient) {
        recipients.add(recipient);
        TextView letter = new TextView(getContext());
        letter.setText(recipient.getEmail());
        letter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recipient does not override equals, so this removes this exact object, even when
                // another letter has the same address.
                recipients.remove(recipient);
                letters.removeView(v);
                notifyLettersChanged();
            }
        });
        letters.addView(letter);
        notifyLettersChanged();
    }

    private void notifyLettersChanged() {
        if (lettersChangedListener != null) {
            lettersChangedListener.onLettersChanged();
        }
    }

    /** The addresses of the letters. */
    public ArrayList<String> getEmails() {
        // A new list is built on every call, so changing it does not change the field's letters.
        ArrayList<String> emails = new ArrayList<>();
        for (Recipient recipient : recipients) {
            emails.add(recipient.getEmail());
        }
        return emails;
    }

    public int getLetterCount() {
        return recipients.size();
    }

    public String getInputText() {
        return input.getText().toString();
    }

    /** Typed text that has not become a letter yet. */
    public boolean hasInvalidInput() {
        // Text that is only whitespace does not count as leftover input.
        return !TextUtils.isEmpty(getInputText().trim());
    }

    public EditText getEditText() {
        return input;
    }

    /** The watcher through which typing makes letters. */
    public TextWatcher getInputTextWatcher() {
        return inputTextWatcher;
    }

    public void setAdapter(ListAdapter adapter) {
        input.setAdapter((ListAdapter & Filterable) adapter);
    }

    /** Suggests the source's addresses for what is typed. */
    public void setContactSource(final ContactSource source) {
        input.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence text) {
                        FilterResults results = new FilterResults();
                        // By the Filter contract this runs on a worker thread, so getContacts is
                        // called off the UI thread. A null query is sent as "".
                        List<String> contacts = source.getContacts(text == null ? "" : text);
                        results.values = contacts;
                        results.count = contacts.size();
                        return results;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void publishResults(CharSequence text, FilterResults results) {
                        // publishResults runs on the UI thread and replaces all current
                        // suggestions with the new list.
                        clear();
                        addAll((List<String>) results.values);
                    }
                };
            }
        });
    }

    public void setOnAddressBookClickListener(OnAddressBookClickListener listener) {
        addressBookClickListener = listener;
    }

    public void setOnLettersChangedListener(EditableLetterView.OnLettersChangedListener listener) {
        lettersChangedListener = listener;
    }

    public void setOnEditFinishedListener(EditableLetterView.OnEditFinishedListener listener) {
        editFinishedListener = listener;
    }

    public void setHost(LetterViewHost host) {
        this.host = host;
    }
}
