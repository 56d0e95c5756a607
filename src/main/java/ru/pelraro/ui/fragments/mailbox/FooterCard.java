/*
 * Built from a layout that must contain the title and description views. Each setter looks up its
 * view by id every time it is called.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

/** A card of the letter's footer: a title and a description, tapped for its action. */
public class FooterCard extends LinearLayout {

    public FooterCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.footer_card_title)).setText(title);
    }

    public void setDescription(CharSequence description) {
        ((TextView) findViewById(R.id.footer_card_description)).setText(description);
    }
}
