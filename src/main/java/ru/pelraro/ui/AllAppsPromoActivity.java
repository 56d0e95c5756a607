package ru.pelraro.ui;

import android.os.Bundle;

/** The partner apps of an ad slot, under the title of the drawer row that opened them. */
public class AllAppsPromoActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("extra_title"));
    }
}
