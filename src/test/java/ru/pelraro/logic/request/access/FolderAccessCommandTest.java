/*
 * Checks FolderAccessCommand.checkAccess. With no profile it throws AccessibilityException. After
 * MailboxFixture.fill, folder 0 is open to the profile, while locked folder 7 throws until its
 * password is saved through the FolderDataManager.
 */
package ru.pelraro.logic.request.access;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailboxFixture;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.FolderDataManager;

/** A list is given only for an account of the app, and a locked folder's only once it is opened. */
@RunWith(RobolectricTestRunner.class)
public class FolderAccessCommandTest {

    private final CommonDataManager dataManager = CommonDataManager.from(RuntimeEnvironment.getApplication());
    private final FolderAccessCommand access = new FolderAccessCommand(RuntimeEnvironment.getApplication(), dataManager);
    /**
     * The same holder with null fields is used for every check.
     */
    private final AccessHolder holder = new AccessHolder(null, null);

    @Test
    public void lockedFolderOpensWithItsPassword() throws Exception {
        // Before the mailbox is filled there is no profile, so access is denied.
        denied(null);
        MailboxFixture.fill();
        MailboxProfile profile = dataManager.getMailboxContext().getProfile();
        // Folder 0 is open without a password.
        access.checkAccess(holder, profile, 0L);
        denied(profile);
        ((FolderDataManager) dataManager.getMailboxContext()).saveFolderPassword(7, "secret");
        access.checkAccess(holder, profile, 7L);
    }

    /**
     * Expects folder 7 to be refused. fail() is reached only if checkAccess returns normally.
     */
    private void denied(MailboxProfile profile) {
        try {
            access.checkAccess(holder, profile, 7L);
            fail();
        } catch (AccessibilityException expected) {
        }
    }
}
