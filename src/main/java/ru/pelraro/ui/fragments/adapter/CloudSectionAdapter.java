/*
 * Wraps one option item and decides only whether it counts and what is shown over the row that
 * OptionItemsAdapter builds. setCloudInfo also makes the row visible, and every setter notifies so
 * the list redraws.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Collections;

import ru.pelraro.logic.content.UserMailCloudInfo;

/** The drawer's row of the mail cloud, with how much of it is used: hidden until the account has one, with a progress while it loads. */
public class CloudSectionAdapter extends OptionItemsAdapter {

    private UserMailCloudInfo cloudInfo;
    private boolean visible;
    private int progressVisibility = View.GONE;

    public CloudSectionAdapter(Context context, FolderSectionListAdapter.SectionItem item) {
        super(context, Collections.singletonList(item), false, false);
    }

    public UserMailCloudInfo getCloudInfo() {
        return cloudInfo;
    }

    public void setCloudInfo(UserMailCloudInfo cloudInfo) {
        this.cloudInfo = cloudInfo;
        // Arriving info shows the row even after setVisible(false).
        visible = true;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyDataSetChanged();
    }

    public void setProgressVisibility(int visibility) {
        progressVisibility = visibility;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Hidden gives zero rows, so a section wrapper such as AdapterItemWrapper also drops its
        // caption.
        return visible ? super.getCount() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every bind because a reused view may carry another visibility.
        view.findViewById(R.id.progress).setVisibility(progressVisibility);
        // Until info arrives, the row keeps the text that OptionItemsAdapter set; after that it
        // shows the used and total sizes in short form, such as MB or GB.
        if (cloudInfo != null) {
            ((TextView) view.findViewById(R.id.text)).setText(getContext().getString(R.string.cloud_usage, getContext().getString(R.string.cloud_title),
                    Formatter.formatShortFileSize(getContext(), cloudInfo.getUsed()), Formatter.formatShortFileSize(getContext(), cloudInfo.getTotal())));
        }
        return view;
    }
}
