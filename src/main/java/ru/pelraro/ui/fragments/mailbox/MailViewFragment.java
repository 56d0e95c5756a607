package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPaymentsMeta;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.utils.Locator;

/**
 * A letter opened from the list: its sender, subject and text as the app's database holds them.
 * Replying or forwarding opens the compose screen with the letter's header.
 */
public class MailViewFragment extends AbstractAccessFragment implements LoadHeaderInfoEvent.Owner {

    private static final String EXTRA_HEADER = "extra_header";

    private String paymentsMetaJson = "[]";

    public static MailViewFragment newInstance(HeaderInfo headerInfo) {
        MailViewFragment fragment = new MailViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_HEADER, headerInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public HeaderInfo getHeaderInfo() {
        return getArguments().getParcelable(EXTRA_HEADER);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mail_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HeaderInfo header = getHeaderInfo();
        ((TextView) view.findViewById(R.id.mail_view_from)).setText(header.getFrom());
        ((TextView) view.findViewById(R.id.mail_view_subject)).setText(header.getSubject());
        Locator.from(getContext()).locate(EventFactory.class).createLoadHeaderInfoEvent(this, header);
    }

    @Override
    public void onMessageLoaded(HeaderInfo headerInfo, MailMessage message) {
        View view = getView();
        if (view != null && message != null) {
            ((TextView) view.findViewById(R.id.mail_view_text)).setText(message.getSnippet());
        }
        if (message != null && message.getMailPaymentsMeta() != null) {
            paymentsMetaJson = message.getMailPaymentsMeta();
        }
    }

    /** The letter shows now in the main screen. */
    public void onMailViewOpened() {
        View view = getView();
        if (view != null) {
            view.scrollTo(0, 0);
        }
    }

    public void invalidateToolbar() {
        if (getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void onReply() {
        compose(R.string.action_reply);
    }

    public void onReplyAll() {
        compose(R.string.action_reply_all);
    }

    public void onForward() {
        compose(R.string.action_forward);
    }

    private void compose(int action) {
        startActivity(WriteActivity.createIntent(getString(action)).putExtra(EXTRA_HEADER, (Parcelable) getHeaderInfo()));
    }

    /** The letter's payment data as its row in the database holds them: a JSON array, the plates show its first. */
    public String getPaymentsMetaJson() {
        return paymentsMetaJson;
    }

    public MailPaymentsMeta getPaymentsMeta() {
        try {
            JSONArray metas = new JSONArray(paymentsMetaJson);
            return metas.length() == 0 ? null : MailPaymentsMeta.fromJson(metas.getJSONObject(0));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getMessageId() {
        return getHeaderInfo().getMailMessageId();
    }

    public ViewGroup getPlatesContainer() {
        return getView().findViewById(R.id.mail_view_plates);
    }

    /** The letter's payment data changed: the letter is read again from the database. */
    public void onPaymentsMetaUpdated() {
        if (getContext() != null) {
            Locator.from(getContext()).locate(EventFactory.class).createLoadHeaderInfoEvent(this, getHeaderInfo());
        }
    }
}
