package ru.pelraro.filemanager;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ru.pelraro.ui.mediabrowser.ThumbnailAdapter;

/**
 * The photos and videos of the device's storage, newest first, in a grid: a tap chooses one or lets
 * it go (or, where files can't be chosen, gives it back at once); a long press shows it on its own.
 */
public abstract class GalleryMediaFragment extends GalleryBaseFragment implements ThumbnailAdapter.Listener {

    private static final List<String> MEDIA = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "mp4", "3gp", "webm", "mkv");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_media, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new ThumbnailAdapter(findMedia(), getSelection(), getGallery().getDataListener(), this));
        return view;
    }

    protected abstract int getNavigationIconRes();

    @Override
    protected int getToolbarNavigationIcon() {
        return getNavigationIconRes();
    }

    public BaseBrowser.Selection getSelection() {
        return getGallery().getSelection();
    }

    @Override
    public void onThumbnailClick(File file) {
        if (!getGallery().isSelectionEnabled()) {
            getSelection().setSelected(SelectedFileInfo.fromThumbnail(file), true);
            getGallery().returnSelection();
        }
    }

    @Override
    public void onThumbnailLongClick(File file) {
        getGallery().showPhoto(new GalleryParams(file.getAbsolutePath()));
    }

    private static List<File> findMedia() {
        List<File> media = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), media);
        Collections.sort(media, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return media;
    }

    private static void collect(File folder, List<File> media) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                collect(file, media);
            } else if (MEDIA.contains(name.substring(name.lastIndexOf('.') + 1))) {
                media.add(file);
            }
        }
    }
}
