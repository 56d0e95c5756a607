/*
 * RecyclerView adapter for a folder's threads, with selection. Each bind fills the row through
 * ThreadHolder and then applies the base adapter's selection state. ThreadHolder shows the sender,
 * the letter count, the date of the thread's last letter and the subject, in bold for unread
 * threads.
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

import java.util.Date;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.folders.BaseMailItemsController;

/**
 * The threads of a folder: the sender of the last letter, how many letters the thread has there
 * (when more than one), its date and its subject; threads with unread letters in bold.
 */
public class ThreadRepresentationsAdapter extends BaseMailMessagesAdapter<MailThreadRepresentation, ThreadRepresentationsAdapter.ThreadHolder> {

    public ThreadRepresentationsAdapter(Context context, BaseMailItemsController<?, ?, ?>.SelectionNotifier notifier) {
        super(context, notifier);
    }

    @Override
    public ThreadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThreadHolder(LayoutInflater.from(getContext()).inflate(R.layout.thread_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ThreadHolder holder, int position) {
        holder.bind(getContext(), getItemAt(position));
        bindSelection(holder, position);
    }

    static class ThreadHolder extends RecyclerView.ViewHolder {
        final TextView from;
        final TextView count;
        final TextView date;
        final TextView subject;

        ThreadHolder(View itemView) {
            super(itemView);
            from = (TextView) itemView.findViewById(R.id.from);
            count = (TextView) itemView.findViewById(R.id.count);
            date = (TextView) itemView.findViewById(R.id.date);
            subject = (TextView) itemView.findViewById(R.id.subject);
        }

        void bind(Context context, MailThreadRepresentation thread) {
            from.setText(thread.getFrom());
            // A single letter leaves the count blank instead of showing 1: a count of 1 gives ""
            // and 4 gives "4".
            count.setText(thread.getMessagesCount() > 1 ? String.valueOf(thread.getMessagesCount()) : "");
            subject.setText(thread.getSubject());
            // getLast is read as milliseconds since the epoch, as the Date constructor takes it,
            // and is shown in the device's short date format.
            date.setText(DateFormat.getDateFormat(context).format(new Date(thread.getLast())));
            // Both styles are set each time, since a recycled row keeps the bold of the thread it
            // showed before.
            int style = thread.isUnread() ? Typeface.BOLD : Typeface.NORMAL;
            from.setTypeface(null, style);
            subject.setTypeface(null, style);
        }
    }
}
