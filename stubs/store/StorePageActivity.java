package store;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the app store's app page (the store is not served): it answers the store's
 * market://details links and shows the id of the app the link names.
 */
public class StorePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setText(getIntent().getData().getQueryParameter("id"));
        setContentView(page);
    }
}
