/*
 * Feeds a RecyclerView with thumbnails followed by one trailing action cell. It shows a single
 * placeholder cell instead when the permission flag is set, and a single empty cell when the list
 * is empty. Layout resource ids serve as view types, and also as the stable ids of non-thumbnail
 * cells, so onCreateViewHolder can inflate the view type directly. setThumbnails and
 * setPermissionMissing replace state and rebind every row, while notifyChecked sends a "checked"
 * payload so only the check mark is refreshed. Binding a thumbnail hands the image view and size
 * bounds to the presenter, which loads the picture, and clicks are routed back to that same
 * presenter.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.filemanager.widget.CheckableView;
import ru.pelraro.ui.fragments.view.ScalingImageView;

public class FilePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Presenter that loads each thumbnail image and receives thumbnail, open-all-media and
     * permission clicks.
     */
    private FilePickerPresenter callback;
    /**
     * Kept by reference exactly as passed to setThumbnails; null before that, in which case
     * getItemCount reports no rows unless permissionMissing is set.
     */
    private List<ThumbnailViewModel> thumbnails;
    /**
     * Pixel bounds read once from dimension resources: maxWidth and maxHeight cap the requested
     * image, and maxWidth with minWidth are handed to each ThumbnailSizeListener.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * When true the adapter shows exactly one permission cell and ignores thumbnails entirely.
     */
    private boolean permissionMissing;
    private final int minWidth;

    public FilePickerAdapter(Context context, FilePickerPresenter callback) {
        this.maxHeight = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_max_height);
        this.maxWidth = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_max_width);
        this.minWidth = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_min_width);
        this.callback = callback;
        // Stable ids come from getItemId, letting RecyclerView keep views matched to the same
        // thumbnail across notifyDataSetChanged.
        setHasStableIds(true);
    }

    /**
     * viewType is a layout resource id from getItemViewType, so it is inflated as is; every layout
     * other than thumbnail_item gets an ActionViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        return (viewType == R.layout.thumbnail_item) ? new ThumbnailViewHolder(view) : new ActionViewHolder(view);
    }

    /**
     * Full binds go through the payload overload with an empty list, which triggers the complete
     * rebind path there.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    /**
     * Replaces the list and rebinds all rows; later notifyRemoved calls assume this same list
     * already reflects the removal.
     */
    public void setThumbnails(@NonNull List<ThumbnailViewModel> thumbnails) {
        this.thumbnails = thumbnails;
        notifyDataSetChanged();
    }

    /**
     * Non-thumbnail cells need no binding. The check state is set on every call, but the rest runs
     * only without payloads, so a notifyChecked update changes the check mark without reloading
     * the image.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder.getItemViewType() == R.layout.thumbnail_item) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            ThumbnailViewModel item = thumbnails.get(position);
            viewHolder.checkable.setChecked(item.isChecked());
            if (payloads.isEmpty()) {
                viewHolder.getAspectLayout().setAspectRatio(item.getAspectRatio());
                viewHolder.getThumbnail().setOrientation(item.getOrientation());
                viewHolder.getThumbnail().setAspectRatio(item.getAspectRatio());
                // Clears the previous image and background so a recycled view does not show
                // another item's picture while the new load runs.
                viewHolder.getThumbnail().setImageDrawable(null);
                if (viewHolder.getThumbnail().getBackground() != null) {
                    viewHolder.getThumbnail().setBackgroundDrawable(null);
                }
                bindVideoDuration(item, viewHolder);
                // The presenter loads the image into the view within maxWidth by maxHeight; a new
                // ThumbnailSizeListener per bind gets the holder and both width bounds.
                callback.loadThumbnail(item, viewHolder.getThumbnail(), maxWidth, maxHeight, new ThumbnailSizeListener(viewHolder, minWidth, maxWidth));
            }
        }
    }

    /**
     * A positive duration marks a video, so the icon is shown and the text is set; otherwise the
     * icon is hidden and the text is left untouched.
     */
    private void bindVideoDuration(ThumbnailViewModel item, ThumbnailViewHolder viewHolder) {
        if (item.getDuration() > 0) {
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
            viewHolder.videoDuration.setText(formatDuration(item.getDuration()));
        } else {
            viewHolder.videoIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds H:M:SS or M:SS from a second count, with minutes not zero-padded and seconds below 10
     * given a leading zero. Example: 3725 gives hours 1 and minutes 62, so "1:", then 62 - 60 = 2
     * gives "2:", then 3725 - 3720 = 5 gives "05", for "1:2:05". Likewise, 75 gives "1:15".
     */
    private String formatDuration(long secondsLong) {
        StringBuilder builder = new StringBuilder();
        long hours = TimeUnit.SECONDS.toHours(secondsLong);
        long minutes = TimeUnit.SECONDS.toMinutes(secondsLong);
        if (hours > 0) {
            builder.append(hours).append(':');
        }

        builder.append(minutes - TimeUnit.HOURS.toMinutes(hours))
                .append(':');

        // Subtracts all whole minutes, not just whole hours, so for non-negative input the result
        // is 0 to 59.
        long seconds = secondsLong - TimeUnit.MINUTES.toSeconds(minutes);
        if (seconds < 10) {
            builder.append('0');
        }
        builder.append(seconds) ;
        return builder.toString();
    }

    /**
     * The flag changes both the item count and every view type, hence the full data-set
     * notification.
     */
    public void setPermissionMissing(boolean permissionMissing) {
        this.permissionMissing = permissionMissing;
        notifyDataSetChanged();
    }

    /**
     * Placeholder cells use their layout id as the stable id, and thumbnails use their own id. Any
     * position past the last thumbnail is the open-all-media cell.
     */
    @Override
    public long getItemId(int position) {
        if (permissionMissing) {
            return R.layout.thumbnail_permission;
        }

        if (thumbnails.isEmpty()) {
            return R.layout.thumbnail_empty;
        }

        if (position < thumbnails.size()) {
            return thumbnails.get(position).getId();
        } else {
            // add placeholder "open all media" item
            return R.layout.thumbnail_open_allmedia;
        }
    }

    /**
     * The order of checks (permission, empty, trailing action, thumbnail) must match getItemId and
     * getItemCount. With an empty list the count is 1, so position 0 gets thumbnail_empty.
     */
    @Override
    public int getItemViewType(int position) {
        if (permissionMissing) {
            return R.layout.thumbnail_permission;
        }

        if (thumbnails.isEmpty()) {
            return R.layout.thumbnail_empty;
        }
        if (position == thumbnails.size()) {
            return R.layout.thumbnail_open_allmedia;
        }
        return R.layout.thumbnail_item;
    }

    /**
     * Drops the image from recycled thumbnail cells so a pooled view does not keep holding it.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == R.layout.thumbnail_item) {
            ((ThumbnailViewHolder) holder).thumbnail.setImageDrawable(null);
        }
    }

    /**
     * Thumbnails plus one trailing cell; with an empty list that single cell is the empty
     * placeholder. Null thumbnails yield zero rows, so view types are never requested before
     * setThumbnails unless permission is missing.
     */
    @Override
    public int getItemCount() {
        if (permissionMissing) {
            return 1;
        }
        return thumbnails == null ? 0 : thumbnails.size() + 1;
    }

    /**
     * Partial update: the payload makes onBindViewHolder refresh only the check state.
     */
    public void notifyChecked(int position) {
        notifyItemChanged(position, "checked");
    }


    /**
     * Only notifies; the item must already be gone from the thumbnails list, because the count and
     * positions are read from it directly.
     */
    public void notifyRemoved(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Holds a thumbnail cell's views; the whole item view is the click target.
     */
    class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ScalingImageView thumbnail;
        private CheckableView checkable;
        private AspectRatioFrameLayout aspectLayout;
        private View videoIcon;
        private TextView videoDuration;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = ((ScalingImageView) itemView.findViewById(R.id.thumbnail));
            checkable = (CheckableView) itemView.findViewById(R.id.folder_foreground);
            aspectLayout = (AspectRatioFrameLayout) itemView.findViewById(R.id.aspect_layout);
            videoIcon = itemView.findViewById(R.id.video_icon);
            videoDuration = (TextView) itemView.findViewById(R.id.video_duration);
            thumbnail.enableScaling();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the item is being removed or the adapter awaits layout, and
            // such clicks are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onThumbnailClicked(position);
            }
        }

        public AspectRatioFrameLayout getAspectLayout() {
            return aspectLayout;
        }

        public ScalingImageView getThumbnail() {
            return thumbnail;
        }
    }

    /**
     * Used for the permission, empty and open-all-media cells; only layouts containing
     * clickable_view react to clicks.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View clickableView;

        ActionViewHolder(View itemView) {
            super(itemView);
            clickableView = itemView.findViewById(R.id.clickable_view);
            if (clickableView != null) {
                clickableView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view type; the empty placeholder has no case, so a click on it does
            // nothing.
            switch (getItemViewType()) {
                case R.layout.thumbnail_open_allmedia:
                    callback.onOpenAllMediaClicked();
                    break;
                case R.layout.thumbnail_permission:
                    callback.onRequestPermissionClicked();
                    break;
            }
        }
    }
}
