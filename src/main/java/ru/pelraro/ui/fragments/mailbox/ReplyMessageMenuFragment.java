/*
 * Inflates the reply menu and toggles it open and closed from its main button. Each chosen action
 * is forwarded to the menu host, and then the menu collapses. The items are shown or hidden from
 * the expanded state and the reply availability kept by the base class.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

/** The reply menu of the main screen: a button that expands into reply, reply all and forward. */
public class ReplyMessageMenuFragment extends AbstractReplyMenuFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reply_menu, container, false);
        view.findViewById(R.id.reply_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main button flips between expand and collapse using the base class's state.
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        view.findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMenuHost().reply();
                // Collapse runs after the host call, so every action closes the menu.
                collapse();
            }
        });
        view.findViewById(R.id.reply_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMenuHost().replyAll();
                collapse();
            }
        });
        view.findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMenuHost().forward();
                collapse();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVisibility();
    }

    @Override
    public void updateVisibility() {
        // getView is null before onCreateView returns or after the view is destroyed, so a call
        // then does nothing; onViewCreated calls this once the view exists.
        View view = getView();
        if (view != null) {
            // Forward follows the expanded state alone, while reply and reply all are also hidden
            // when no reply is available: expanded with no reply shows only forward, and collapsed
            // shows nothing.
            int items = isExpanded() ? View.VISIBLE : View.GONE;
            view.findViewById(R.id.reply).setVisibility(isReplyAvailable() ? items : View.GONE);
            view.findViewById(R.id.reply_all).setVisibility(isReplyAvailable() ? items : View.GONE);
            view.findViewById(R.id.forward).setVisibility(items);
        }
    }
}
