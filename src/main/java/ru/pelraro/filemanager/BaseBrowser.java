/*
 * Keeps one Selection per screen, which subclasses and their fragments change through
 * getSelection, and turns it into the activity's result. setSelected changes the set without
 * notifying, so callers call notifySelectionChanged afterwards to run the listeners.
 * returnSelection writes the chosen paths as a string-list extra and finishes the activity.
 */
package ru.pelraro.filemanager;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** A screen where the user chooses files of the device; it gives back the paths of those chosen. */
public abstract class BaseBrowser extends AppCompatActivity {

    /** The result: the paths of the files chosen, in the order they were chosen. */
    public static final String EXTRA_SELECTED_FILES = "EXT_SELECTED_FILES";

    private final Selection selection = new Selection();

    /** Whether files can be chosen (and several at once). */
    public boolean isSelectionEnabled() {
        // The base answer is always true; FileBrowserActivity overrides it from its intent.
        return true;
    }

    public Selection getSelection() {
        return selection;
    }

    /** Home goes back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Gives the files chosen back to the screen that asked and closes. */
    protected void returnSelection() {
        ArrayList<String> paths = new ArrayList<>();
        // Iterating the LinkedHashSet keeps the order in which files were first added; an empty
        // selection still returns RESULT_OK with an empty list.
        for (SelectedFileInfo info : selection.files) {
            paths.add(info.getPath());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED_FILES, paths));
        finish();
    }

    /** The files chosen so far; its listeners hear of each change. */
    public static class Selection {
        private final Set<SelectedFileInfo> files = new LinkedHashSet<>();
        private final Set<Runnable> listeners = new LinkedHashSet<>();

        public boolean isSelected(SelectedFileInfo file) {
            return files.contains(file);
        }

        /**
         * Adding a file already chosen, or removing one not chosen, leaves the set unchanged,
         * since SelectedFileInfo equality is by path.
         */
        public void setSelected(SelectedFileInfo file, boolean selected) {
            if (selected) {
                files.add(file);
            } else {
                files.remove(file);
            }
        }

        public int size() {
            return files.size();
        }

        public void addListener(Runnable listener) {
            listeners.add(listener);
        }

        /**
         * Listeners run in the order they were added, on the calling thread; one added twice runs
         * once because they are kept in a set.
         */
        public void notifySelectionChanged() {
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }
}
