/*
 * Reads mails inside a thread: the fragment is built from the header's thread id. openMail sends a
 * multi-message header to a separate thread activity when threads are enabled in settings, passing
 * a thread representation rebuilt from the header fields; otherwise it falls back to the parent's
 * handling.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Parcelable;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.ThreadFragment;
import ru.pelraro.ui.fragments.mailbox.ThreadFragmentFactory;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.readmail.ReadActivity;

public class ReadThreadMailsActivity extends ReadActivity {

    @Override
    protected ThreadFragment createFragment(HeaderInfo headerInfo) {
        return ThreadFragmentFactory.newInstance(headerInfo.getThreadId());
    }

    @Override
    public void onFolderSelected(MailBoxFolder folder) {
        super.onFolderSelected(folder);
        // After the parent handles the folder change, the current thread fragment is reloaded.
        findFragment(getCurrentFragmentId()).refresh();
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // Cancellation goes to the folder login listener rather than to the parent's handling.
        getFolderLoginListener().onFolderLoginCancelled(folder);
    }

    @Override
    public void openMail(HeaderInfo headerInfo) {
        if (BaseSettingsActivity.isThreadsEnabled(this) && isMultipleThread(headerInfo)) {
            startThreadActivity(headerInfo, toThreadRepresentation(headerInfo));
        } else {
            super.openMail(headerInfo);
        }
    }

    /**
     * A null header gives false. If the current thread info holds more than one message, the
     * result is true whatever the header says; otherwise the header's own flag decides.
     */
    public boolean isMultipleThread(HeaderInfo headerInfo) {
        if (headerInfo == null) {
            return false;
        }
        if (getThreadInfo() != null && getThreadInfo().getMessagesCount() > 1) {
            return true;
        }
        return headerInfo.hasMultipleMessages();
    }

    /**
     * Builds a minimal representation: the thread carries only id and account name, and the header
     * time becomes a Date through the milliseconds-since-epoch constructor.
     */
    private MailThreadRepresentation toThreadRepresentation(HeaderInfo headerInfo) {
        MailThread mailThread = new MailThread();
        mailThread.setId(headerInfo.getThreadId());
        mailThread.setAccountName(headerInfo.getAccountName());
        MailThreadRepresentation res = new MailThreadRepresentation();
        res.setMailThread(mailThread);
        res.setFolderId(headerInfo.getFolderId());
        res.setSubject(headerInfo.getSubject());
        res.setFlagged(headerInfo.isFlagged());
        res.setUnread(headerInfo.isNew());
        res.setDate(new Date(headerInfo.getTime()));
        return res;
    }

    private void startThreadActivity(Parcelable firstMailInfo, Parcelable currentMailInfo) {
        Intent threadIntent = new Intent(getString(R.string.action_view_thread));
        threadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        threadIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The representation goes in as thread_representation, and from_push is always set to
        // true.
        threadIntent.putExtra("thread_representation", currentMailInfo);
        threadIntent.putExtra("from_push", true);

        // The header is added as selected_mail only in the two-pane layout.
        if (SlideStackActivity.hasTwoPanes(getResources())) {
            threadIntent.putExtra("selected_mail", firstMailInfo);
        }
        startActivity(threadIntent);
    }
}
