/*
 * onViewCreated sets up the screen and starts the work. It fills sender and subject from the
 * arguments' HeaderInfo, sets up the web view, footer and image presenter, then fires the header
 * load and the content load and registers a database observer. Results come back through
 * callbacks: onMessageLoaded keeps the MailMessage and refreshes the payment plates, and
 * onContentLoaded renders the body through showMessage, which starts the sender check that picks
 * the footer. The callbacks fill message, content and paymentsMetaJson, which the menu, footer and
 * plates read, so early on these may still be null or "[]". Results from every dialog come back
 * through onFragmentResult.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.mail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.MailPaymentsMeta;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ContactData;
import ru.pelraro.logic.content.ContactRecord;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.TwoPanelActivity;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.dialogs.CheckSenderInAddressBookCompleteDialog;
import ru.pelraro.ui.dkim.DkimWarningDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.taxi.TaxiDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptPlate;
import ru.pelraro.ui.fragments.mailbox.promodialog.PromoManager;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarStyleFactory;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.TimeUtils;

/**
 * A letter opened from a list: its sender and subject, its snippet while its content comes from the
 * database (a push's prefetch) or the server, then the content in a web view, with a warning when the sender is not verified and a
 * footer card that adds the sender to the address book or unsubscribes from a mailing. Replying or
 * forwarding opens the compose screen with the letter's header; an image of the letter may be saved
 * to the device, and the letter marked as spam.
 */
public class MailViewFragment extends BaseMailboxFragment implements LoadHeaderInfoEvent.Owner, MailMessageView, RenderStatusListener,
        MailFooterState.FooterActions, ImageView2, PromoManager.MailView, MailMessageContentProvider {

    /** The sections of the letter's footer, in the order they show. */
    public enum FooterSections {
        CARD, BLANK_FRAME
    }

    /**
     * Key of the HeaderInfo in both the fragment's arguments and the compose intent's extras.
     */
    private static final String EXTRA_HEADER = "extra_header";
    /**
     * Bundle key for the image presenter's saved state. onSaveInstanceState writes it and
     * onViewCreated reads it back.
     */
    private static final String STATE_IMAGES = "state_images";
    /**
     * The first %s takes the bridge's prepared scripts and the second takes the body as a quoted
     * JSON string. DOMPurify.sanitize cleans that string before document.write puts it in the
     * page. The relative script names resolve against the asset base URL that showMessage passes.
     */
    private static final String PAGE = "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
            + "<script src=\"purify.min.js\"></script><script src=\"renderer_compressed.js\"></script>"
            + "<script>%s</script></head><body><script>document.write(DOMPurify.sanitize(%s));</script></body></html>";

    /**
     * Tells its listeners whether content is loading. It turns active in onViewCreated and
     * inactive when onContentLoaded runs.
     */
    private final ContentLoader contentLoader = new ContentLoader();
    /**
     * Null until onViewCreated runs, which is why onStart, onStop and onSaveInstanceState check
     * it.
     */
    private MailViewImagePresenterImpl imagePresenter;
    private FooterSectionsHolder<FooterSections> footer;
    /**
     * Null until onMessageLoaded brings a letter. Until then markSpam and onSenderChecked treat
     * the letter as not a newsletter.
     */
    private MailMessage message;
    /**
     * The image URL from the last long press, kept because the chosen menu item does not carry it.
     */
    private String contextImageUrl;

    private static final Log LOG = Log.getLog(MailViewFragment.class);

    /**
     * Starts as an empty array, so getPaymentsMeta gives null before the letter loads. It is
     * volatile, so the observer sees a write from onMessageLoaded whatever thread each runs on.
     */
    private volatile String paymentsMetaJson = "[]";

    /** The letters' table changed: when this letter's payment data there (a push's, say) differ from those shown, it is read again. */
    private final Dao.DaoObserver paymentsMetaObserver = new Dao.DaoObserver() {
        @Override
        public void onChange() {
            // The observer can fire after the fragment is detached, and without a context there is
            // no database to query.
            Context context = getContext();
            if (context == null) {
                return;
            }
            // Reads this letter's row again by both id and account, so a row with the same id in
            // another account is not taken.
            try {
                MailMessage stored = Locator.locate(context, DatabaseHelper.class).messagesDaoOf().queryBuilder().where()
                        .eq("_id", getMessageId()).and().eq("account", getAccount()).queryForFirst();
                // Compares strings, not parsed data. With "[]" shown and a stored "[{...}]" a
                // reload starts; once onMessageLoaded keeps the new string, later table changes
                // that leave it alone start nothing. A stored null never starts a reload.
                if (stored != null && stored.getMailPaymentsMeta() != null && !stored.getMailPaymentsMeta().equals(paymentsMetaJson)) {
                    // The reload is handed to CommandContext.mainThread() to run
                    // onPaymentsMetaUpdated there, not inside the observer's call.
                    CommandContext.mainThread().execute(MailViewFragment.this::onPaymentsMetaUpdated);
                }
            } catch (SQLException e) {
                LOG.w("Letter not read again", e);
            }
        }
    };
    private FinesViewDelegate fines;
    private ReceiptPlate receipt;
    private MailMessageContent content;
    private TaxiDelegate taxi;
    private MobilesPaymentViewDelegate mobilesPayment;
    private AbandonedCartViewDelegate abandonedCart;

    /**
     * The header is the fragment's only argument.
     */
    public static MailViewFragment newInstance(HeaderInfo headerInfo) {
        MailViewFragment fragment = new MailViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_HEADER, headerInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public HeaderInfo getHeaderInfo() {
        // getArguments() is null unless the fragment was made through newInstance, and every
        // caller of this method relies on that.
        return getArguments().getParcelable(EXTRA_HEADER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called.
        setHasOptionsMenu(true);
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
        // JavaScript must be on for the page's sanitizer and renderer scripts to run. The bridge
        // is given this fragment and is exposed under its JS_CLASS_NAME to those scripts.
        WebView body = getBody();
        body.getSettings().setJavaScriptEnabled(true);
        body.addJavascriptInterface(new MessageRenderJsBridge(this), MessageRenderJsBridge.JS_CLASS_NAME);
        // A long press on the body opens onCreateContextMenu, which offers saving an image.
        registerForContextMenu(body);
        footer = new FooterSectionsHolder<>((ViewGroup) view.findViewById(R.id.mail_view_footer), FooterSections.class);
        imagePresenter = new MailViewImagePresenterImpl(contentLoader, this);
        // The presenter's state is restored only after a recreation; a first start has no saved
        // bundle.
        Parcelable imagesState = savedInstanceState == null ? null : savedInstanceState.getParcelable(STATE_IMAGES);
        if (imagesState != null) {
            imagePresenter.restoreState(imagesState);
        }
        // The presenter is created with contentLoader and registered before setActive(true) below,
        // so any listener it added hears the activation.
        imagePresenter.register();
        // Shows the snippet area with progress until the renderer reports onLoaded.
        showPlaceholder();
        // Loads the header's MailMessage, whose result is expected in onMessageLoaded, which fills
        // the snippet and the payment plates.
        Locator.from(getContext()).locate(EventFactory.class).createLoadHeaderInfoEvent(this, header);
        contentLoader.setActive(true);
        // Asks for the content; the callback of LoadContentEvent ends in onContentLoaded.
        getAccessProcessor().process(new LoadContentEvent(this, header.getMailMessageId()));
        // onDestroyView unregisters it, so the observer lives exactly as long as the view.
        Locator.locate(getContext(), DatabaseHelper.class).messagesDaoOf().registerObserver(paymentsMetaObserver);
    }

    @Override
    public void onDestroyView() {
        Locator.locate(getContext(), DatabaseHelper.class).messagesDaoOf().unregisterObserver(paymentsMetaObserver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start shows the presenter and registers it again.
        if (imagePresenter != null) {
            imagePresenter.onShow();
            imagePresenter.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (imagePresenter != null) {
            imagePresenter.onHide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imagePresenter != null) {
            // Stored under STATE_IMAGES, which onViewCreated reads back on recreation.
            outState.putParcelable(STATE_IMAGES, imagePresenter.onSaveInstanceState());
        }
    }

    private WebView getBody() {
        return (WebView) getView().findViewById(R.id.mail_view_body);
    }

    @Override
    public void onMessageLoaded(HeaderInfo headerInfo, MailMessage message) {
        // The view may be gone when the load finishes. In that case the letter is not kept and the
        // snippet is not set.
        View view = getView();
        if (view != null && message != null) {
            this.message = message;
            ((TextView) view.findViewById(R.id.mail_view_text)).setText(message.getSnippet());
        }
        // A letter without payment data keeps whatever JSON was there before, "[]" at first.
        if (message != null && message.getMailPaymentsMeta() != null) {
            paymentsMetaJson = message.getMailPaymentsMeta();
        }
        // Runs even for a null letter, because showPaymentPlates itself returns when there is no
        // view.
        showPaymentPlates();
    }

    /** The content stored or given by the server, or null when there was none. */
    void onContentLoaded(@Nullable MailMessageContent content) {
        // Loading is over whatever the outcome, so listeners hear it before the view check can
        // return.
        contentLoader.setActive(false);
        if (getView() == null) {
            return;
        }
        // Null content reports the failure through onRetry and leaves the snippet as the only
        // text.
        if (content == null) {
            onRetry();
            return;
        }
        // Kept for getMailMessageContent, getMessageContent, findAttach and openAttach.
        this.content = content;
        showMessage(content, null, null);
    }

    @Override
    public void showMessage(MailMessageContent content, @Nullable BannersContent bcTop, @Nullable BannersContent bcBottom) {
        // The scripts are joined in the order getPreparedScripts returns them, for the first slot
        // of PAGE.
        StringBuilder scripts = new StringBuilder();
        for (String script : MessageRenderJsBridge.getPreparedScripts()) {
            scripts.append(script);
        }
        // The base URL makes the template's relative script names load from the app's assets.
        // JSONObject.quote turns the body into one JavaScript string literal, so a"b becomes
        // "a\"b" and its quotes stay inside the string given to sanitize.
        getBody().loadDataWithBaseURL("file:///android_asset/", String.format(PAGE, scripts, JSONObject.quote(content.getBody())), "text/html", "utf-8", null);
        DkimWarningDelegate dkim = new DkimWarningDelegate(getContext(), ConfigurationRepository.from(getContext()).getConfiguration());
        ViewGroup header = (ViewGroup) getView().findViewById(R.id.mail_view_header);
        // The warning is inflated only once. showMessage may run again, and hasWarningView keeps a
        // second warning out.
        if (dkim.shouldShowWarning(content.getDkim()) && !dkim.hasWarningView(header)) {
            dkim.inflateWarningView(LayoutInflater.from(getContext()), header);
        }
        // The sender check starts only after the content is shown. Its answer goes to
        // onSenderChecked and picks the footer.
        getAccessProcessor().process(new CheckSenderEvent(this, getHeaderInfo().getMailMessageId()));
        PromoManager.Companion.from(getContext()).onViewReady(this);
        showTaxi();
    }

    /** A letter with a taxi ride shows the taxi plate, where the configuration turns it on. */
    private void showTaxi() {
        if (taxi == null) {
            taxi = new TaxiDelegate(new TimeUtils.Clock(), this);
        }
        if (taxi.isTaxiVisible()) {
            taxi.onTaxiShown();
        }
    }

    @Nullable
    @Override
    public MailMessageContent getMailMessageContent() {
        return content;
    }

    /** Whether the sender is in the account's address book: the footer offers what fits the letter. */
    void onSenderChecked(boolean inAddressBook) {
        if (getView() == null) {
            return;
        }
        String from = getHeaderInfo().getFrom();
        ContactData sender = ContactData.of(from);
        // A newsletter always offers unsubscribing, even when its sender is in the address book.
        // Otherwise a known sender gets a disabled footer and an unknown one the add-contact card.
        // While message is still null the choice rests on inAddressBook alone.
        MailFooterState state = message != null && message.isNewsletter() ? MailFooterState.UNSUBSCRIBE
                : inAddressBook ? MailFooterState.DISABLED : MailFooterState.ADD_CONTACT;
        state.apply(getContext(), from, new ContactRecord(sender.getEmail(), sender.getName(), null), this, footer);
    }

    @Override
    public FooterCard createCard(ContactData record, View.OnClickListener onClickListener) {
        // Inflated against the fragment's view for its layout parameters but not attached; the
        // caller places the card.
        FooterCard card = (FooterCard) LayoutInflater.from(getContext()).inflate(R.layout.footer_card, (ViewGroup) getView(), false);
        card.setOnClickListener(onClickListener);
        return card;
    }

    @Override
    public void onUnsubscribeClick() {
        // false makes FooterActionEvent unsubscribe, and true makes it add the contact.
        getAccessProcessor().process(new FooterActionEvent(this, false));
    }

    @Override
    public void onAddContactClick() {
        getAccessProcessor().process(new FooterActionEvent(this, true));
    }

    void onFooterActionDone(boolean addedContact, boolean success) {
        if (getView() == null) {
            return;
        }
        // A failure shows operation_unsuccess for either action. A success shows contact_added or
        // unsubscribed, depending on the action.
        showMessage(getString(!success ? R.string.operation_unsuccess : addedContact ? R.string.contact_added : R.string.unsubscribed));
        if (success) {
            // Only a success disables the footer, so after a failure the card stays and can be
            // tapped again.
            MailFooterState.DISABLED.apply(getContext(), getHeaderInfo().getFrom(), null, this, footer);
        }
    }

    /**
     * This overload sends the text to MessageReporter, while the other showMessage loads the web
     * view.
     */
    private void showMessage(String text) {
        ru.pelraro.util.reporter.MessageReporter.from(getContext()).builder().message(text).show();
    }

    @Override
    public void showPlaceholder() {
        View view = getView();
        // mail_view_text holds the snippet set in onMessageLoaded. It shows with the progress
        // until onLoaded hides both.
        view.findViewById(R.id.mail_view_text).setVisibility(View.VISIBLE);
        setProgressVisible(true);
    }

    @Override
    public void hideContent() {
        getView().findViewById(R.id.mail_view_text).setVisibility(View.GONE);
    }

    @Override
    public void show() {
        getBody().setVisibility(View.VISIBLE);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        getView().findViewById(R.id.mail_view_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The content did not come: the snippet stays, with the failure told. */
    @Override
    public void onRetry() {
        // Progress stops but the body never loads, so the snippet stays visible.
        setProgressVisible(false);
        showError(null);
    }

    @Override
    public void onHeightComputed(int height) {
    }

    @Override
    public void onDomContentLoaded() {
    }

    @Override
    public void onLoaded(int height) {
        // The page can report after the view is destroyed, and then there is nothing to hide.
        if (getView() != null) {
            setProgressVisible(false);
            hideContent();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        WebView.HitTestResult hit = ((WebView) v).getHitTestResult();
        // Only images, plain or inside a link, get the save item. Other long presses add nothing
        // and leave the old URL in place.
        if (hit != null && (hit.getType() == WebView.HitTestResult.IMAGE_TYPE || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            // For both hit types, getExtra holds the image's URL.
            contextImageUrl = hit.getExtra();
            menu.add(Menu.NONE, R.id.save_image, Menu.NONE, R.string.save_image);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A null URL means no image has been long-pressed yet, and the item then goes to the
        // superclass.
        if (item.getItemId() == R.id.save_image && contextImageUrl != null) {
            // The image is saved under the public downloads directory, for the letter's account.
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            getAccessProcessor().process(new SaveImageEvent(this, getHeaderInfo().getAccountName(), contextImageUrl, downloads.getPath()));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The edit menu comes from the current toolbar style, with the remind item and the promote
        // badge added on top.
        inflater.inflate(new ToolbarStyleFactory(getContext()).createStyle().getEditMenu(), menu);
        menu.add(Menu.NONE, R.id.toolbar_action_remind, Menu.NONE, R.string.action_remind);
        new PromoteBadgeAdder(getContext()).addPromoteBadge(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no return here, so a press on the promoted item also falls through to the spam
        // and remind checks below.
        String promoted = ConfigurationRepository.from(getContext()).getConfiguration().getPromoteItem().getXmlId();
        if (item.getItemId() == PromoteMenuHelper.Companion.getResourceId(getContext(), promoted)) {
            PromoteMenuHelper.Companion.setPromoProgress(getContext(), promoted, PromoteMenuHelper.PromoProgress.BADGE_PRESSED);
            // Rebuilds the menu so the badge reflects BADGE_PRESSED.
            getActivity().supportInvalidateOptionsMenu();
        }
        if (item.getItemId() == R.id.toolbar_action_spam) {
            markSpam();
            return true;
        }
        if (item.getItemId() == R.id.toolbar_action_remind) {
            remind();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Marks the letter as spam once its senders are checked against the address book. */
    public void markSpam() {
        HeaderInfo header = getHeaderInfo();
        // The newsletter flag is false while message is still null.
        EditorFactory editor = EditorFactory.forMessages(header.getFolderId(), message != null && message.isNewsletter(), header.getMailMessageId());
        CheckSenderInAddressBookCompleteDialog dialog = CheckSenderInAddressBookCompleteDialog.newInstance(editor, null, null);
        // The dialog's result comes back to onFragmentResult as MARK_SPAM.
        dialog.setTarget(this, RequestCode.MARK_SPAM);
        // commitAllowingStateLoss lets this run even after the state is saved, though the dialog
        // may then be lost if the activity is recreated.
        getFragmentManager().beginTransaction().add(dialog, "check_sender").commitAllowingStateLoss();
    }

    /** Offers the letter's reminder periods; the one chosen comes back to onFragmentResult. */
    public void remind() {
        // The result comes back as LETTER_REMINDER to onFragmentResult, which passes it to
        // onReminderResult.
        ru.pelraro.ui.reminder.LetterReminderDialog dialog = ru.pelraro.ui.reminder.LetterReminderDialog.newInstance(getMessageId());
        dialog.setTarget(this, RequestCode.LETTER_REMINDER);
        getFragmentManager().beginTransaction().add(dialog, "reminder").commitAllowingStateLoss();
    }

    /** The time chosen in the reminder dialogs snoozes the letter; the reminder removed there comes off it. */
    private void onReminderResult(RequestCode from, int resultCode, Intent data) {
        ru.pelraro.logic.content.impl.CommonDataManager dataManager = ru.pelraro.logic.content.impl.CommonDataManager.from(getContext());
        // Both the preset and the custom dialog set the time from EXTRA_TIME, which reads as 0
        // when the extra is missing.
        if ((from == RequestCode.LETTER_REMINDER || from == RequestCode.LETTER_REMINDER_CUSTOM) && resultCode == Activity.RESULT_OK) {
            dataManager.setRemindTime(getMessageId(), data.getLongExtra(ru.pelraro.ui.reminder.LetterReminderDialog.EXTRA_TIME, 0));
        } else if (from == RequestCode.LETTER_REMINDER && resultCode == Activity.RESULT_CANCELED) {
            dataManager.removeReminder(getMessageId());
        }
    }

    /** The letter left its folder (it was marked as spam): its screen closes. */
    @Override
    public void onFragmentResult(RequestCode from, int resultCode, Intent data) {
        // Every result goes first through the payment and reminder handlers, and each acts only on
        // its own request codes.
        super.onFragmentResult(from, resultCode, data);
        onPaymentResult(from, resultCode);
        onReminderResult(from, resultCode, data);
        // Three request codes count as spam, but only RESULT_OK closes the screen.
        boolean spam = from == RequestCode.MARK_SPAM || from == RequestCode.MARK_SPAM_ADDRESS_BOOK || from == RequestCode.SPAM_MAIL;
        if (spam && resultCode == Activity.RESULT_OK && getActivity() != null) {
            // In two panels only the letter's pane closes; otherwise the whole activity finishes.
            if (getActivity() instanceof TwoPanelActivity) {
                ((TwoPanelActivity) getActivity()).closeMailView();
            } else {
                getActivity().finish();
            }
        }
    }

    /** The letter shows now in the main screen. */
    public void onMailViewOpened() {
        View view = getView();
        if (view != null) {
            // Scrolls the fragment's root view back to the top.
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
        // The action's string goes to WriteActivity.createIntent, and the header travels under
        // EXTRA_HEADER. The Parcelable cast picks that putExtra overload.
        startActivity(WriteActivity.createIntent(getString(action)).putExtra(EXTRA_HEADER, (Parcelable) getHeaderInfo()));
    }

    /** The letter's payment data as its row in the database holds them: a JSON array, the plates show its first. */
    public String getPaymentsMetaJson() {
        return paymentsMetaJson;
    }

    public MailPaymentsMeta getPaymentsMeta() {
        try {
            // Only the first element counts. "[]" gives null and "[{…},{…}]" gives the first
            // object. Text that is not a JSON array, or whose first element is not an object, also
            // gives null.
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

    /** Whether the user sees the letter now. */
    public boolean isVisibleForUser() {
        // Being resumed is not enough: the user-visible hint must also be set.
        return isResumed() && getUserVisibleHint();
    }

    /**
     * The plate of the letter's traffic fine, where the configuration shows fines, and those of its bill, mobile top-up and
     * abandoned cart; they follow the letter's payment data.
     */
    private void showPaymentPlates() {
        if (getView() == null) {
            return;
        }
        // Each delegate is made once and reused, while this method runs again on every header
        // load.
        if (fines == null) {
            fines = new FinesViewDelegate(this);
        }
        // If fines are not available, their view is removed. Otherwise the plate resumes when
        // visible and stops when not.
        if (!fines.isFinesViewAvailable()) {
            fines.removeFinesView();
        } else if (fines.isVisible()) {
            fines.onResume();
        } else {
            fines.onStop();
        }
        showReceiptPlate();
        if (mobilesPayment == null) {
            mobilesPayment = new MobilesPaymentViewDelegate(this);
        }
        // The old view is taken off before any refresh, so each call starts with no view.
        mobilesPayment.detachPaymentView();
        if (mobilesPayment.isPaymentAvailable()) {
            mobilesPayment.refreshPresenter();
        }
        if (abandonedCart == null) {
            abandonedCart = new AbandonedCartViewDelegate(this);
        }
        // Like the payment view, the cart view is removed first and comes back only through
        // refresh when a cart is available.
        abandonedCart.removeCartView();
        if (abandonedCart.isAbandonedCartAvailable()) {
            abandonedCart.refresh();
        }
    }

    /** A payment made on a plate's page: the plate waits for it, and its state is asked of the server. */
    private void onPaymentResult(RequestCode from, int resultCode) {
        // Each plate reacts only to its own request code, a successful result and a delegate
        // already made, with its status updated before the click handler runs.
        if (from == RequestCode.FINES_VIEW_PAYMENT && resultCode == Activity.RESULT_OK && fines != null) {
            fines.updatePaymentStatus();
            fines.onPaymentClick();
        }
        if (from == RequestCode.RECEIPT_VIEW_PAYMENT && resultCode == Activity.RESULT_OK && receipt != null) {
            receipt.updatePaymentStatus();
            receipt.onPaymentClick();
        }
        if (from == RequestCode.ABANDONED_CART_VIEW_PAYMENT && resultCode == Activity.RESULT_OK && abandonedCart != null) {
            abandonedCart.updatePaymentStatus();
            abandonedCart.onPaymentClick();
        }
    }

    /** The plate of the letter's bill, where the configuration shows bills; it follows the letter's payment data. */
    private void showReceiptPlate() {
        if (receipt == null) {
            receipt = new ReceiptPlate(this);
        }
        // Same three-way choice as fines, except that an enabled plate that is not visible has its
        // view tracked instead of being stopped.
        if (!receipt.isReceiptViewEnabled()) {
            receipt.removeReceiptView();
        } else if (receipt.isVisible()) {
            receipt.onResume();
        } else {
            receipt.trackReceiptView();
        }
    }

    /** The letter's content, stored or as the server gave it, or null until it came. */
    @Nullable
    public MailMessageContent getMessageContent() {
        return content;
    }

    /** The attachment of the letter with the part id, or null. */
    @Nullable
    public Attach findAttach(String partId) {
        // Linear search by attachment id. Before the content comes, or when no id matches, the
        // result is null.
        if (content != null) {
            for (Attach attach : content.getAttaches()) {
                if (attach.getAttachId().equals(partId)) {
                    return attach;
                }
            }
        }
        return null;
    }

    /** Opens the attachment in the attachments gallery. */
    public void openAttach(AttachInformation attach, int position) {
        HeaderInfo header = getHeaderInfo();
        // Opens the gallery with just this one attachment. "from" stays null until the content has
        // come.
        startActivity(new Intent(getContext(), AttachmentGalleryActivity.class)
                .putExtra("visible_attachments", new AttachPagerAdapter.AttachHolder(attach, null, true))
                .putExtra("attachments_count", 1)
                .putExtra("mail_id", header.getMailMessageId())
                .putExtra("mail_account", header.getAccountName())
                .putExtra("folder_id", header.getFolderId())
                .putExtra("from", content == null ? null : content.getFrom()));
    }

    /** Whether the device has room for the attachment, which is fetched into the app's cache. */
    public static boolean hasFreeMemory(String account, Attach attach, Context context) {
        // The check is strictly greater, so with 5 MB usable and a 5 MB attachment the result is
        // false.
        return context.getCacheDir().getUsableSpace() > attach.getSize();
    }

    /** The letter's header: its subject, sender and the payment plates' notes. */
    public View getHeader() {
        return getView().findViewById(R.id.mail_view_header);
    }

    public String getAccount() {
        return getHeaderInfo().getAccountName();
    }

    /** The note under the letter's header that a bill's plate shows with it. */
    public void expandPlates() {
        getHeader().findViewById(R.id.receipt_view_lawyers_text).setVisibility(View.VISIBLE);
    }

    public void collapsePlates() {
        getHeader().findViewById(R.id.receipt_view_lawyers_text).setVisibility(View.GONE);
    }

    /** The letter's payment data changed: the letter is read again from the database. */
    public void onPaymentsMetaUpdated() {
        if (getContext() != null) {
            // The same header load as in onViewCreated, again expected in onMessageLoaded, which
            // keeps the new payment JSON and refreshes the plates.
            Locator.from(getContext()).locate(EventFactory.class).createLoadHeaderInfoEvent(this, getHeaderInfo());
        }
    }

    /** Active while the letter's content loads. */
    private static class ContentLoader implements ListenerRegistry {
        /**
         * addListener skips duplicates, so each listener hears each change once.
         */
        private final java.util.List<RegistryListener> listeners = new java.util.ArrayList<>();
        private boolean active;

        void setActive(boolean active) {
            this.active = active;
            // Iterates over a copy, so a listener may add or remove listeners while it is
            // notified. Every call notifies, even when the value did not change.
            for (RegistryListener listener : new java.util.ArrayList<>(listeners)) {
                if (active) {
                    listener.onActivated();
                } else {
                    listener.onDeactivated();
                }
            }
        }

        @Override
        public void addListener(@NonNull RegistryListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeListener(@NonNull RegistryListener listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean isActive() {
            return active;
        }
    }

    /** Brings the letter's content, stored or from the server. */
    private static class LoadContentEvent extends FragmentAccessEvent<MailViewFragment, DataManager.ContentCallback> {
        private static final long serialVersionUID = 6107733614270345271L;
        private final String messageId;

        LoadContentEvent(MailViewFragment owner, String messageId) {
            super(owner);
            this.messageId = messageId;
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().loadMessageContent(holder, messageId, this);
        }

        @NonNull
        @Override
        protected DataManager.ContentCallback getCallHandler(@NonNull final MailViewFragment owner) {
            return new DataManager.ContentCallback() {
                @Override
                public void onContentLoaded(MailMessageContent content) {
                    // The event is marked complete before the fragment is told, as in every
                    // callback of these events.
                    onEventComplete();
                    owner.onContentLoaded(content);
                }
            };
        }
    }

    /** Looks for the letter's sender in the account's address book. */
    private static class CheckSenderEvent extends FragmentAccessEvent<MailViewFragment, DataManager.CheckSendersCallback> {
        private static final long serialVersionUID = -1915329021767380455L;
        private final String messageId;

        CheckSenderEvent(MailViewFragment owner, String messageId) {
            super(owner);
            this.messageId = messageId;
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            // Checks only this letter's id, with no extra addresses; the senders found come back
            // as emails.
            getDataManagerOrThrow().checkSendersInAddressBook(holder, new String[]{messageId}, new String[0], this, null);
        }

        @NonNull
        @Override
        protected DataManager.CheckSendersCallback getCallHandler(@NonNull final MailViewFragment owner) {
            return new DataManager.CheckSendersCallback() {
                @Override
                public void onSendersChecked(Collection<String> emails) {
                    onEventComplete();
                    // Any returned address counts as being in the address book, and an empty
                    // collection means not.
                    owner.onSenderChecked(!emails.isEmpty());
                }
            };
        }
    }

    /** Adds the sender to the address book, or unsubscribes from the mailing of the letter. */
    private static class FooterActionEvent extends FragmentAccessEvent<MailViewFragment, DataManager.Callback> {
        private static final long serialVersionUID = 2883317010693414411L;
        private final boolean addContact;

        FooterActionEvent(MailViewFragment owner, boolean addContact) {
            super(owner);
            this.addContact = addContact;
        }

        @Override
        public void access(AccessHolder holder) throws AccessibilityException {
            // The header is read from the fragment when the event runs, not when it was created.
            HeaderInfo header = getOwnerOrThrow().getHeaderInfo();
            if (addContact) {
                // The contact's email and name are parsed from the From text by ContactData.of.
                ContactData sender = ContactData.of(header.getFrom());
                getDataManagerOrThrow().addContact(holder, sender.getEmail(), sender.getName(), this);
            } else {
                getDataManagerOrThrow().unsubscribe(holder, header.getMailMessageId(), this);
            }
        }

        @NonNull
        @Override
        protected DataManager.Callback getCallHandler(@NonNull final MailViewFragment owner) {
            return new DataManager.Callback() {
                @Override
                public void onSuccess() {
                    onEventComplete();
                    owner.onFooterActionDone(addContact, true);
                }

                @Override
                public void onError() {
                    onEventComplete();
                    owner.onFooterActionDone(addContact, false);
                }
            };
        }
    }

    /** Saves an image of the letter to the device's downloads. */
    private static class SaveImageEvent extends LoadImageEvent<MailViewFragment> {
        private static final long serialVersionUID = -2742128473593557013L;

        SaveImageEvent(MailViewFragment fragment, String account, String url, String destination) {
            super(fragment, account, url, destination);
        }

        @Override
        void onSuccess(MailViewFragment fragment, String url, File file) {
            // Nothing more is shown on success; the event is only marked complete.
            onEventComplete();
        }

        @Override
        protected void onError(MailViewFragment fragment) {
            // The superclass handles the failure first, then the event is marked complete.
            super.onError(fragment);
            onEventComplete();
        }
    }

    /** A list asks for a letter to be opened: the header of the letter chosen. */
    public static class GetMessageEvent {
        private final HeaderInfo headerInfo;

        public GetMessageEvent(HeaderInfo headerInfo) {
            this.headerInfo = headerInfo;
        }

        public HeaderInfo getHeaderInfo() {
            return headerInfo;
        }
    }

    /** The views of the letter's screen, its toolbar's too: the promo hints point at them. */
    @Override
    public View findViewById(int resId) {
        // Searches the whole activity, so views outside this fragment, such as the toolbar's, are
        // found. Returns null once the fragment is detached.
        return getActivity() == null ? null : getActivity().findViewById(resId);
    }

    @Override
    public boolean needsPromo() {
        // Promos are wanted only while the fragment is visible.
        return isVisible();
    }

    /** The letter's screen knows no merchant of it. */
    @Override
    public String getMerchantId() {
        return null;
    }
}
