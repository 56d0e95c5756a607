/*
 * Binds a list of files to a RecyclerView of thumbnails. Each row is inflated from the
 * gallery_thumbnail layout and marked activated when the shared selection holds the file. Its
 * image is requested from the data listener by the file's absolute path. Taps and long presses go
 * to the Listener with the file at the row's current adapter position, looked up in the same list
 * the adapter counts.
 */
package ru.pelraro.ui.mediabrowser;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import java.io.File;
import java.util.List;

import ru.pelraro.filemanager.BaseBrowser;
import ru.pelraro.filemanager.DataListener;
import ru.pelraro.filemanager.SelectedFileInfo;

/** The thumbnails of the gallery's files; a chosen one shows as activated. */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder> {

    /**
     * The adapter holds the caller's list as given, so changes the owner makes show up in the
     * count and bindings only after it notifies the adapter.
     */
    private final List<File> thumbnails;
    private final BaseBrowser.Selection selection;
    private final DataListener dataListener;
    private final Listener listener;

    public ThumbnailAdapter(List<File> thumbnails, BaseBrowser.Selection selection, DataListener dataListener, Listener listener) {
        this.thumbnails = thumbnails;
        this.selection = selection;
        this.dataListener = dataListener;
        this.listener = listener;
    }

    public File getThumbnail(int position) {
        return thumbnails.get(position);
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The layout's root must
        // be an ImageView, since onBindViewHolder casts it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        File file = thumbnails.get(position);
        // Activated is set on every bind, both to true and to false, so a recycled row never keeps
        // the mark of the file it showed before.
        holder.itemView.setActivated(selection.isSelected(SelectedFileInfo.fromThumbnail(file)));
        dataListener.onDataRequested(file.getAbsolutePath(), (ImageView) holder.itemView);
    }

    /** Told of taps and long presses on a thumbnail. */
    public interface Listener {
        void onThumbnailClick(File file);

        void onThumbnailLongClick(File file);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes while the row is being removed or the data changed without
                    // a new layout yet. The tap is then dropped instead of indexing the list with
                    // -1.
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onThumbnailClick(thumbnails.get(position));
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onThumbnailLongClick(thumbnails.get(position));
                    }
                    // Returning true consumes the long press, so no ordinary click follows it,
                    // even when the position check drops it.
                    return true;
                }
            });
        }
    }
}
