/*
 * Declares the two listener contracts, for letter changes and for finished editing. Both
 * constructors pass straight to AutoCompleteTextView, which supplies the typing suggestions.
 */
package ru.pelraro.view.letterview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The text field of an address field: what is typed there becomes the field's letters (the
 * addresses it holds), and it suggests addresses while typing.
 */
public class EditableLetterView extends AutoCompleteTextView {

    /** Told when a letter was added to the field or taken from it. */
    public interface OnLettersChangedListener {
        void onLettersChanged();
    }

    /** Told when the user is done typing in the field. */
    public interface OnEditFinishedListener {
        void onEditFinished();
    }

    public EditableLetterView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument form and passes the XML attributes on.
     */
    public EditableLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
