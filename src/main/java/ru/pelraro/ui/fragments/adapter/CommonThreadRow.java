package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.data.entities.MailThreadRepresentation;

/** A thread's row in a mixed mail list: its senders with the count of its letters, its subject and date, bold while it has unread letters. */
class CommonThreadRow extends RecyclerView.ViewHolder {

    private final TextView from;
    private final TextView subject;
    private final TextView date;

    CommonThreadRow(View itemView) {
        super(itemView);
        from = (TextView) itemView.findViewById(R.id.from);
        subject = (TextView) itemView.findViewById(R.id.subject);
        date = (TextView) itemView.findViewById(R.id.date);
    }

    void bind(Context context, MailThreadRepresentation thread) {
        from.setText(thread.getMessagesCount() > 1 ? thread.getFrom() + " (" + thread.getMessagesCount() + ")" : thread.getFrom());
        subject.setText(thread.getSubject());
        date.setText(DateFormat.getDateFormat(context).format(thread.getLast()));
        int style = thread.getUnreadCount() > 0 ? Typeface.BOLD : Typeface.NORMAL;
        from.setTypeface(null, style);
        subject.setTypeface(null, style);
    }
}
