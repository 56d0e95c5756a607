/*
 * RecyclerView adapter for a folder's letters, in one of two modes fixed at construction. With a
 * selection notifier, rows take part in selection through the base adapter's bindSelection.
 * Without one, each row reports its tap to a listener instead. MessageHolder fills the sender,
 * subject and date and sets the bold or normal style.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.BaseMailItemsController;

/** The letters of a folder: sender, subject and date, the unread ones in bold. */
public class MailMessagesAdapter extends BaseMailMessagesAdapter<MailMessage, MailMessagesAdapter.MessageHolder> {

    private final OnMailItemSelectedListener listener;

    public MailMessagesAdapter(Context context, BaseMailItemsController<?, ?, ?>.SelectionNotifier notifier) {
        super(context, notifier);
        listener = null;
    }

    /** Rows that tell their clicks to the listener, with no selection of their own. */
    protected MailMessagesAdapter(Context context, OnMailItemSelectedListener listener) {
        super(context, null);
        this.listener = listener;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(getContext()).inflate(R.layout.mail_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        holder.bind(getContext(), getItemAt(position));
        // A null notifier marks the listener mode of the protected constructor; the return skips
        // bindSelection, which that mode does not use.
        if (getNotifier() == null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not captured at bind, so a row that moved
                    // since binding reports where it is now.
                    listener.onSelectionChanged(-1, holder.getAdapterPosition(), OnMailItemSelectedListener.SelectionChangedReason.CLICK, false);
                }
            });
            return;
        }
        bindSelection(holder, position);
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView from;
        final TextView subject;
        final TextView date;

        MessageHolder(View itemView) {
            super(itemView);
            from = (TextView) itemView.findViewById(R.id.from);
            subject = (TextView) itemView.findViewById(R.id.subject);
            date = (TextView) itemView.findViewById(R.id.date);
        }

        void bind(Context context, MailMessage message) {
            from.setText(message.getFrom());
            subject.setText(message.getSubject());
            // Formatted in the short date format of the device's settings.
            date.setText(DateFormat.getDateFormat(context).format(message.getDate()));
            // Both styles are set every time, since a recycled row keeps the bold of the letter it
            // showed before.
            int style = message.isUnread() ? Typeface.BOLD : Typeface.NORMAL;
            from.setTypeface(null, style);
            subject.setTypeface(null, style);
        }
    }
}
