package com.nobu_games.android.view.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for a WebView library that is not served: the web view letters are shown in. Its
 * action mode (text selection) is told to a listener.
 */
public class MailWebView extends WebView {

    public MailWebView(Context context) {
        super(context);
    }

    public MailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told when the web view's text selection mode starts and ends. */
    public interface ActionModeListener {
        void onActionModeStarted();

        void onActionModeFinished();
    }
}
