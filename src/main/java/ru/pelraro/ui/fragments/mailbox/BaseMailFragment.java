/*
 * Subclasses send requests with a RequestCode and get the results back as one.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.pelraro.ui.RequestCode;

/** The base of the app's fragments: activity results come as {@link RequestCode}s. */
public abstract class BaseMailFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform's int code is turned back into a RequestCode before subclasses see it.
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
    }

    public void startActivityForResult(Intent intent, RequestCode requestCode) {
        // The platform carries only an int, so the id of the code is what goes out.
        startActivityForResult(intent, requestCode.id());
    }
}
