/*
 * Hosts a MailViewFragment for one letter, built from the thread extra when present and otherwise
 * from the header extra. The fragment is added only on first creation, because the fragment
 * manager restores it afterwards. Letters opened from inside replace the fragment in the same
 * container and go on the back stack. Folder login results arrive through the listener this screen
 * hands out: success goes to onFolderSelected, while denial and cancel close the screen.
 * Subclasses can change the fragment and its container through the protected methods.
 */
package ru.pelraro.ui.readmail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoFactory;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.FolderLoginListener;
import ru.pelraro.ui.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;

/**
 * The screen of a letter opened on its own: the header of the intent ("extra_header"), or the last
 * letter of its thread ("thread_representation"). A letter chosen in the screen opens over what it
 * shows, and Back returns there.
 */
public class ReadActivity extends BaseMailActivity implements MailboxActionListener {

    /**
     * Key of a parcelable HeaderInfo, read only when no thread extra is given.
     */
    public static final String EXTRA_HEADER = "extra_header";
    /**
     * Key of a parcelable MailThreadRepresentation. It takes precedence over the header extra.
     */
    public static final String EXTRA_THREAD = "thread_representation";

    private final FolderLoginListener folderLoginListener = new FolderLoginListener() {
        @Override
        public void onFolderLoginCompleted(MailBoxFolder folder) {
            onFolderSelected(folder);
        }

        @Override
        public void onFolderLoginDenied() {
            finish();
        }

        @Override
        public void onFolderLoginCancelled(MailBoxFolder folder) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Not null here, because setSupportActionBar was just given the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a restore, the fragment manager brings back the fragment itself, and adding again
        // would put a second one in the container.
        if (savedInstanceState == null) {
            // commitNow adds the fragment synchronously, so it exists by the time onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(getCurrentFragmentId(), createFragment(getHeaderInfo())).commitNow();
        }
    }

    /** The header the screen was started with. */
    protected HeaderInfo getHeaderInfo() {
        MailThreadRepresentation thread = getThreadInfo();
        // The header built from the thread gets the thread's subject set on it. With neither extra
        // present, the result is null.
        return thread != null ? HeaderInfoFactory.fromThread(thread).setSubject(thread.getSubject())
                : (HeaderInfo) getIntent().getParcelableExtra(EXTRA_HEADER);
    }

    /** The thread the screen was started with, or null. */
    @Nullable
    public MailThreadRepresentation getThreadInfo() {
        return getIntent().getParcelableExtra(EXTRA_THREAD);
    }

    protected BaseMailboxFragment createFragment(HeaderInfo headerInfo) {
        return MailViewFragment.newInstance(headerInfo);
    }

    protected int getCurrentFragmentId() {
        return R.id.read_fragment_container;
    }

    protected BaseMailboxFragment findFragment(int id) {
        return (BaseMailboxFragment) getSupportFragmentManager().findFragmentById(id);
    }

    /** A letter chosen in the screen opens over what it shows. */
    public void openMail(HeaderInfo headerInfo) {
        // addToBackStack makes Back return to the letter shown before. Unlike the first add, this
        // commit is asynchronous.
        getSupportFragmentManager().beginTransaction().replace(getCurrentFragmentId(), MailViewFragment.newInstance(headerInfo))
                .addToBackStack(null).commit();
    }

    /** A password-protected folder of the screen's letters was opened. */
    public void onFolderSelected(MailBoxFolder folder) {
    }

    /** The login to a password-protected folder of the screen's letters was cancelled: the screen closes. */
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        finish();
    }

    public FolderLoginListener getFolderLoginListener() {
        return folderLoginListener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back, so it first pops letters opened inside the screen before
            // closing it.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
