/*
 * Decides what goes into the footer of a viewed mail. Each constant fills a FooterSectionsHolder
 * through apply. ADD_CONTACT and UNSUBSCRIBE put a card made by FooterActions into the CARD
 * section and wire its click back to the matching FooterActions method. DISABLED puts a blank
 * frame in place of the card. The caller supplies the context, sender address, optional contact
 * record, actions and holder.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.content.ContactData;
import ru.pelraro.logic.content.ContactRecord;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.TextFormatter;

@LogConfig(logLevel = Level.D, logTag = "MailFooterState")
public enum MailFooterState {
    ADD_CONTACT {

        @Override
        @Analytics
        public void apply(
                Context context,
                String mailFrom,
                @Nullable ContactRecord record,
                final FooterActions actions,
                FooterSectionsHolder<MailViewFragment.FooterSections> holder) {
            // With no record, or with an empty email, no card is added, but the analytics event
            // below is still tracked.
            boolean isContactDetailsAvailable = record != null && !TextUtils.isEmpty(record.getEmail());
            if (isContactDetailsAvailable) {
                ContactData contact = ContactData.of(record);
                FooterCard card = actions.createCard(contact, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions.onAddContactClick();
                    }
                });

                StringBuilder description = new StringBuilder("");

                // The email line is skipped when it would repeat the contact's name.
                if (!TextUtils.equals(contact.getName(), contact.getEmail())) {
                    description.append(contact.getEmail()).append("\n");
                }

                if (!TextUtils.isEmpty(record.getName())) {
                    description.append(record.getName()).append("\n");
                }

                if (!TextUtils.isEmpty(record.getAddress())) {
                    description.append(TextFormatter.format(record.getAddress())).append("\n");
                }

                card.setDescription(description.length() > 0 ? description.substring(0, description.length() - 1) : "");

                card.setTitle(card.getResources().getString(R.string.add_to_contacts));
                holder.put(card, MailViewFragment.FooterSections.CARD);
            }

            // The view event is sent with an empty map, and only when the context does not
            // implement AnalyticsAware.
            if (!(context instanceof AnalyticsAware)) {
                LinkedHashMap<String, String> data = new LinkedHashMap<>();
                AnalyticsTracker.getInstance(context).track("AddContact_Dialogue_View", data);
            }
        }
    },
    UNSUBSCRIBE {
        @Override
        public void apply(
                Context context,
                String mailFrom,
                @Nullable ContactRecord record,
                final FooterActions actions,
                FooterSectionsHolder<MailViewFragment.FooterSections> holder) {

            // Uses the raw sender address rather than the contact record, so a card is added even
            // when record is null.
            final ContactData contact = ContactData.of(mailFrom);
            FooterCard card = actions.createCard(contact, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actions.onUnsubscribeClick();
                }
            });

            card.setDescription(card.getResources().getString(R.string.unsubscribe_description, contact.getEmail() ));
            card.setTitle(card.getResources().getString(R.string.action_unsubscribe_label));
            holder.put(card, MailViewFragment.FooterSections.CARD);
        }
    },
    DISABLED {
        @Override
        public void apply(
                Context context,
                String mailFrom,
                ContactRecord record,
                FooterActions actions,
                FooterSectionsHolder<MailViewFragment.FooterSections> holder) {
            // Record and actions are ignored; a blank footer layout is inflated with no parent and
            // replaces whatever the CARD section held.
            final View view = LayoutInflater.from(context).inflate(R.layout.footer_blank, null);
            holder.remove(MailViewFragment.FooterSections.CARD);
            holder.put(view, MailViewFragment.FooterSections.BLANK_FRAME);
        }
    };

    private static final Log LOG = Log.getLog(MailFooterState.class);

    public abstract void apply(Context context,
                               String mailFrom,
                               @Nullable ContactRecord record,
                               FooterActions actions,
                               FooterSectionsHolder<MailViewFragment.FooterSections> holder);

    /**
     * Implemented by the footer's host: createCard builds a card for a contact with the given
     * click listener, and the two click methods run when the matching card is tapped.
     */
    public interface FooterActions {

        FooterCard createCard(ContactData record, View.OnClickListener onClickListener);

        void onUnsubscribeClick();

        void onAddContactClick();
    }
}
