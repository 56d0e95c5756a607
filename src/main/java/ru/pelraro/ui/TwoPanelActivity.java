/*
 * Keeps the letter view and its reply menu as tagged fragments in containers that subclasses
 * supply, and opens and closes them together. Opening starts from a list's selection or, on first
 * creation only, from a header in the launch intent. The intent is processed inside an access
 * event run through the data listener. Back, the toolbar's home item, a folder change and an
 * entity-action result each close or route around the open letter. Subclasses supply the
 * containers, the list fragment and the reply menu, and any of them may be null.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.bottomdrawer.BottomDrawer2;
import ru.pelraro.ui.fragments.mailbox.AbstractReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;

/**
 * A screen of a mail list with the letter chosen from it opened over the list (or beside it, where
 * the layout has room), with the floating reply menu of the letter.
 */
public abstract class TwoPanelActivity extends BaseMailActivity implements BottomDrawerResolver {

    /**
     * The tags let later calls find the letter and menu fragments, including ones restored after
     * recreation.
     */
    private static final String MAIL_VIEW_TAG = "mail_view_fragment";
    private static final String REPLY_MENU_TAG = "reply_menu_fragment";
    /**
     * The tag under which the folders drawer fragment is looked up.
     */
    private static final String FOLDERS_DRAWER_TAG = "folders_drawer";
    private static final String EXTRA_SELECTED_MAIL = "selected_mail";

    /**
     * Starts true and changes only through setListActive.
     */
    private boolean listActive = true;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The base onPostCreate runs onSetupDone first; the fragments are set up after it.
        super.onPostCreate(savedInstanceState);
        setupFragments();
        // Runs only on first creation, so a recreated activity does not open the letter a second
        // time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    /** Called once the screen's fragments are added. */
    public void setupFragments() {
    }

    /** Handles what the intent asks for once the screen may access the mailbox. */
    public void handleIntent(Intent intent) {
        // processIntent later reads getIntent() inside the access event.
        runAccessEvent(new ProcessIntentEvent(getDataListener()));
    }

    /** Opens the letter the intent carries, if any. */
    protected void processIntent() throws AccessibilityException {
        // A null intent or a missing extra leaves the screen as it is.
        HeaderInfo headerInfo = getIntent() == null ? null : (HeaderInfo) getIntent().getParcelableExtra(EXTRA_SELECTED_MAIL);
        if (headerInfo != null) {
            openMail(headerInfo);
        }
    }

    public void openMail(HeaderInfo headerInfo) {
        onHeaderSelected(headerInfo);
    }

    protected void onHeaderSelected(HeaderInfo headerInfo) {
        // Both checks must pass: the header must be non-null and, by default, a container for the
        // letter must exist.
        if (canShowHeader(headerInfo) && canShowMailView()) {
            showMailView(headerInfo);
        }
    }

    protected boolean canShowHeader(HeaderInfo headerInfo) {
        return headerInfo != null;
    }

    protected boolean canShowMailView() {
        return getMailViewContainer() != null;
    }

    private void showMailView(HeaderInfo headerInfo) {
        ViewGroup container = getMailViewContainer();
        // Replacing rather than adding keeps at most one letter view in the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), MailViewFragment.newInstance(headerInfo), MAIL_VIEW_TAG);
        AbstractReplyMenuFragment menu = createReplyMenuFragment();
        ViewGroup menuContainer = getFloatingMenuContainer();
        // The menu is added only when the subclass gives both a fragment and a container for it.
        if (menu != null && menuContainer != null) {
            transaction.replace(menuContainer.getId(), menu, REPLY_MENU_TAG);
        }
        // Committing now attaches both fragments before the container becomes visible and the
        // layout is requested.
        transaction.commitNow();
        container.setVisibility(View.VISIBLE);
        RelativeLayoutPosition layout = getContainerLayout();
        if (layout != null) {
            // A new layout pass is requested so the layout accounts for the container that has
            // just become visible.
            layout.requestLayout();
        }
        setMailViewOpened(true);
    }

    /** Closes the open letter and its menu; the list shows again. */
    public void closeMailView() {
        Fragment mailView = getFragmentByTag(MAIL_VIEW_TAG);
        // With no open letter there is nothing to close, and the container's visibility is left
        // alone.
        if (mailView == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(mailView);
        Fragment menu = getFragmentByTag(REPLY_MENU_TAG);
        if (menu != null) {
            transaction.remove(menu);
        }
        // Allowing state loss lets this run from paths such as activity results that may arrive
        // after the activity saved its state.
        transaction.commitNowAllowingStateLoss();
        getMailViewContainer().setVisibility(View.GONE);
        setMailViewOpened(false);
    }

    public void setMailViewOpened(boolean state) {
    }

    @Nullable
    public MailViewFragment getMailViewFragment() {
        return (MailViewFragment) getFragmentByTag(MAIL_VIEW_TAG);
    }

    @Nullable
    public AbstractReplyMenuFragment getReplyMenuFragment() {
        return (AbstractReplyMenuFragment) getFragmentByTag(REPLY_MENU_TAG);
    }

    /** The header of the open letter, or null. */
    @Nullable
    public HeaderInfo getCurrentHeaderInfo() {
        MailViewFragment mailView = getMailViewFragment();
        return mailView == null ? null : mailView.getHeaderInfo();
    }

    public boolean isMailViewVisible() {
        ViewGroup container = getMailViewContainer();
        // All three must hold; a hidden container that still holds the fragment counts as not
        // visible.
        return container != null && container.getVisibility() == View.VISIBLE && getMailViewFragment() != null;
    }

    /** Whether the list takes the user's touches (not while a letter covers it). */
    protected void setListActive(boolean active) {
        listActive = active;
        MailsAbstractFragment fragment = getCurrentMailsFragment();
        if (fragment != null && fragment.getView() != null) {
            // While inactive, the list and its children are hidden from accessibility services;
            // making it active restores the default.
            fragment.getView().setImportantForAccessibility(active ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                    : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public boolean isListActive() {
        return listActive;
    }

    /** The list shows another folder: the open letter closes. */
    protected void onFolderChanged() {
        // The letter closes before the list hears of the new folder.
        closeMailView();
        MailsAbstractFragment fragment = getCurrentMailsFragment();
        if (fragment != null) {
            fragment.onFolderChanged();
        }
    }

    @Override
    protected void handleActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // Runs after the base handler; any result the subclass counts as an entity action closes
        // the open letter.
        if (isEntityActionResult(requestCode, resultCode, data)) {
            closeMailView();
        }
    }

    @Override
    public void onBackPressed() {
        // While a letter shows, Back closes it instead of leaving the screen.
        if (isMailViewVisible()) {
            closeMailView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onToolbarHomeClicked();
            // Home is consumed here; other items go to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sets up the folders drawer while it shows. */
    @Override
    public void configure(@NonNull Function1<? super BottomDrawer2, Unit> block) {
        // The block runs only while a fragment with the drawer tag is added; otherwise the call
        // does nothing.
        BottomDrawer2 drawer = (BottomDrawer2) getFragmentByTag(FOLDERS_DRAWER_TAG);
        if (drawer != null) {
            block.invoke(drawer);
        }
    }

    /**
     * Null means the screen has no place for a letter, so letters are not opened.
     */
    @Nullable
    protected abstract ViewGroup getMailViewContainer();

    @Nullable
    protected abstract RelativeLayoutPosition getContainerLayout();

    @Nullable
    protected abstract MailsAbstractFragment getCurrentMailsFragment();

    @Nullable
    protected abstract AbstractReplyMenuFragment createReplyMenuFragment();

    @Nullable
    protected abstract ViewGroup getFloatingMenuContainer();

    /** A result telling that the letter's screen acted on the open letter (deleted it, and the like). */
    protected abstract boolean isEntityActionResult(RequestCode requestCode, int resultCode, Intent data);

    protected abstract boolean isMailOpened();

    public abstract boolean isMetaThreadsMode();

    public abstract ToolbarManager getToolbarManager();

    public abstract ToolbarManager.ToolbarDelegate getToolbarCallback();

    public abstract void setNavigationIcon(@Nullable Drawable drawable);

    public abstract void onActionBarReset();

    public abstract void onToolbarHomeClicked();

    public abstract boolean hasMailViewPanel();

    public abstract int getTitleMarginEnd();

    /**
     * Carries intent processing into the access flow of the activity's DataListener.
     */
    private static class ProcessIntentEvent extends FragmentAccessEvent<DataListener, DataListener> {

        private static final long serialVersionUID = -3050437264599751870L;

        ProcessIntentEvent(DataListener owner) {
            super(owner);
        }

        /**
         * An AccessibilityException from processIntent leaves before onEventComplete; the owner's
         * activity must be a TwoPanelActivity.
         */
        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            ((TwoPanelActivity) getOwnerOrThrow().getActivity()).processIntent();
            onEventComplete();
        }

        @NonNull
        @Override
        protected DataListener getCallHandler(@NonNull DataListener owner) {
            return owner;
        }
    }
}
