/*
 * Opens SlideStackActivity and finishes in the same onCreate, so it never stays on the back stack
 * and only its successor remains.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Started in a new task in place of the old one: it opens the main screen again, and ends. */
public class ClearTaskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SlideStackActivity.class));
        finish();
    }
}
