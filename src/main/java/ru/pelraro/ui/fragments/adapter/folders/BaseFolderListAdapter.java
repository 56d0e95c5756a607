/*
 * An abstract FolderAdapter whose subclasses must supply a drawable for each folder. It passes the
 * row layout, the clean button flag and the listener up unchanged.
 */
package ru.pelraro.ui.fragments.adapter.folders;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;

import ru.pelraro.logic.content.BaseMailFolder;

/** A folder list of another design: its own row layout and icons. */
public abstract class BaseFolderListAdapter extends FolderAdapter {

    public BaseFolderListAdapter(Context context, CleanListener<BaseMailFolder> listener, @LayoutRes int layout, boolean withCleanButton) {
        super(context, listener, layout, withCleanButton);
    }

    @DrawableRes
    @Override
    public abstract int getIconRes(BaseMailFolder folder);

    public interface CleanListener<T> {
        void onFolderAction(T item);
    }
}
