/*
 * Holds the menu's state: whether it is expanded and whether reply is offered. Every change of
 * that state calls updateVisibility, which subclasses implement to redraw the buttons. The host is
 * the activity the fragment is attached to. It is null before onAttach and after onDetach, so
 * callers of getMenuHost must allow for null.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.support.v4.app.Fragment;

import ru.pelraro.utils.CastUtils;

/**
 * The floating menu of an open letter: it expands into reply, reply all and forward, which its host
 * activity carries out. Reply is off for a letter that cannot be answered.
 */
public abstract class AbstractReplyMenuFragment extends Fragment {

    private ReplyMenuHost host;
    private boolean expanded;
    /**
     * Reply is offered until setReplyAvailable(false) is called, and reset leaves this setting as
     * it is.
     */
    private boolean replyAvailable = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = CastUtils.checkedCastTo(activity, ReplyMenuHost.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity here keeps a detached menu from calling a host that is gone.
        host = null;
    }

    protected ReplyMenuHost getMenuHost() {
        return host;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isReplyAvailable() {
        return replyAvailable;
    }

    public void expand() {
        expanded = true;
        updateVisibility();
    }

    public void collapse() {
        expanded = false;
        updateVisibility();
    }

    /** A new letter is open: the menu starts collapsed. */
    public void reset() {
        collapse();
    }

    public void setReplyAvailable(boolean available) {
        replyAvailable = available;
        updateVisibility();
    }

    /** Shows the menu's buttons as its state says. */
    public abstract void updateVisibility();

    /** The activity that answers the open letter. */
    public interface ReplyMenuHost {
        void reply();

        void replyAll();

        void forward();

        void collapseReplyMenu();
    }
}
