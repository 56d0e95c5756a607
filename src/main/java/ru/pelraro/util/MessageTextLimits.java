package ru.pelraro.util;

import android.content.Context;

import com.my.mail.R;

/** How much of a letter's text the lists keep. */
public class MessageTextLimits {

    private final int snippetLength;

    private MessageTextLimits(int snippetLength) {
        this.snippetLength = snippetLength;
    }

    public static MessageTextLimits from(Context context) {
        return new MessageTextLimits(context.getResources().getInteger(R.integer.message_snippet_length));
    }

    public int getSnippetLength() {
        return snippetLength;
    }
}
