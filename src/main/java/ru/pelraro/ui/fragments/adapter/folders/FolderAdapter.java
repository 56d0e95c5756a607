/*
 * Keeps its own copy of the drawer's folders and turns each one into a row with a name, a lock or
 * plain icon, an unread counter and an empty button. updateFolders replaces the whole copy and
 * asks the list to redraw. After that, getCount, getItem, getItemId and getView all read that copy
 * by position. The button shows only for spam and trash, and only when the adapter was made with
 * it on; a click hands the row's folder to the listener.
 */
package ru.pelraro.ui.fragments.adapter.folders;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.BaseMailFolder;

/**
 * The folders of the drawer with their unread counts; spam and trash rows have a button that
 * empties them.
 */
public class FolderAdapter extends BaseAdapter {

    /**
     * Used only to get the inflater for new rows.
     */
    private final Context context;
    private final BaseFolderListAdapter.CleanListener<BaseMailFolder> listener;
    @LayoutRes
    private final int layout;
    /**
     * False hides the empty button on every row, whatever the folder.
     */
    private final boolean withCleanButton;
    /**
     * A position of the list is a position in this list, which only updateFolders fills.
     */
    private final List<BaseMailFolder> folders = new ArrayList<>();

    public FolderAdapter(Context context, BaseFolderListAdapter.CleanListener<BaseMailFolder> listener) {
        // The public constructor always uses the standard row and shows the button for spam and
        // trash.
        this(context, listener, R.layout.folder_list_item, true);
    }

    protected FolderAdapter(Context context, BaseFolderListAdapter.CleanListener<BaseMailFolder> listener, @LayoutRes int layout, boolean withCleanButton) {
        this.context = context;
        this.listener = listener;
        this.layout = layout;
        this.withCleanButton = withCleanButton;
    }

    public void updateFolders(List<? extends BaseMailFolder> newFolders) {
        // Clearing before adding replaces the folders rather than merging them, and an empty list
        // leaves the drawer with no rows. The items are copied, so later changes to the caller's
        // list show only after the next call.
        folders.clear();
        folders.addAll(newFolders);
        notifyDataSetChanged();
    }

    public BaseMailFolder getFolder(int position) {
        return folders.get(position);
    }

    @DrawableRes
    public int getIconRes(BaseMailFolder folder) {
        // A restricted folder gets the lock icon, and any other folder gets the plain one.
        return folder.isAccessRestricted() ? R.drawable.ic_folder_lock : R.drawable.ic_folder;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public BaseMailFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return folders.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous folder's text, counter, button state and click
        // listener, so each of them is set again below.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        final BaseMailFolder folder = folders.get(position);
        ((TextView) view.findViewById(R.id.text)).setText(folder.getName());
        ((ImageView) view.findViewById(R.id.left_icon)).setImageResource(getIconRes(folder));
        TextView counter = (TextView) view.findViewById(R.id.counter);
        counter.setText(String.valueOf(folder.getUnreadCount()));
        // Zero unread hides the counter, and 3 unread shows "3".
        counter.setVisibility(folder.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        View clean = view.findViewById(R.id.clean);
        boolean cleanable = withCleanButton && (MailBoxFolder.isSpam(folder) || MailBoxFolder.isTrash(folder));
        clean.setVisibility(cleanable ? View.VISIBLE : View.GONE);
        // Set on every row, hidden or not, so a recycled row never reports the folder it showed
        // before; the click reports the final folder of this position.
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderAction(folder);
            }
        });
        return view;
    }

    /** Told when the user asks to empty a folder. */
    public interface FolderActionListener<T> extends BaseFolderListAdapter.CleanListener<T> {
    }
}
