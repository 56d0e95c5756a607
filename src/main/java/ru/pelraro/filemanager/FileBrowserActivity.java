/*
 * Builds on BaseBrowser: onCreate sets the layout, lets the subclass install the toolbar into
 * actionBar, wires the views, then opens the storage root. open is the one place that changes the
 * current folder. It refills the list, restores check marks from the shared Selection, rebuilds
 * the path spinner through showPath and swaps the navigation icon. Subclasses supply the layouts,
 * icons, menu and toolbar.
 */
package ru.pelraro.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the folders of the device's storage. The toolbar's spinner shows the folder open and the
 * folders above it (choosing one goes there); a tap on a folder opens it, a tap on a file chooses it
 * or lets it go. "Select" gives back the files chosen, or, when only a folder is asked for
 * ("extra_only_folder"), the folder open ("EXT_FOLDER_FOR_SAVE").
 */
public abstract class FileBrowserActivity extends BaseBrowser {

    public static final String EXTRA_ONLY_FOLDER = "extra_only_folder";
    public static final String EXTRA_FOLDER_FOR_SAVE = "EXT_FOLDER_FOR_SAVE";

    protected ActionBar actionBar;
    protected View selectButton;
    protected View finishButton;
    private ListView list;
    private Spinner pathSpinner;
    /**
     * root is the top the browser climbs to, since Back and the spinner stop there; directory is
     * the folder on screen, and only open assigns it.
     */
    private File root;
    private File directory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initToolbar must run before initViews, which reads actionBar to host the spinner; in the
        // other order actionBar would still be null.
        initToolbar();
        initViews();
        root = Environment.getExternalStorageDirectory();
        open(root);
    }

    protected abstract int getLayoutId();

    protected abstract int getSpinnerItemLayoutId();

    protected abstract int getSpinnerDropDownLayoutId();

    protected abstract int getNavigationIconId();

    protected abstract int getCloseIconId();

    protected abstract int getMenuId();

    /** Makes the toolbar the action bar and keeps it in {@link #actionBar}. */
    protected abstract void initToolbar();

    @Override
    public boolean isSelectionEnabled() {
        // With the extra absent, the default false leaves selection enabled; passing true turns
        // the browser into a folder picker.
        return !getIntent().getBooleanExtra(EXTRA_ONLY_FOLDER, false);
    }

    protected void initViews() {
        list = findViewById(R.id.file_browser_list);
        selectButton = findViewById(R.id.file_browser_select);
        finishButton = findViewById(R.id.file_browser_finish);
        // The spinner is made with the action bar's themed context so its text matches the
        // toolbar's theme.
        pathSpinner = new Spinner(actionBar.getThemedContext());
        actionBar.setCustomView(pathSpinner);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = (File) parent.getItemAtPosition(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    SelectedFileInfo info = SelectedFileInfo.fromFile(file);
                    // Toggles the file, then makes the row's check mirror the selection, and only
                    // then tells the listeners.
                    getSelection().setSelected(info, !getSelection().isSelected(info));
                    list.setItemChecked(position, getSelection().isSelected(info));
                    getSelection().notifySelectionChanged();
                }
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectionEnabled()) {
                    returnSelection();
                } else {
                    // In folder mode the result is the absolute path of the folder currently open,
                    // not of any tapped item.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_FOLDER_FOR_SAVE, directory.getAbsolutePath()));
                    finish();
                }
            }
        });
    }

    /** Shows the folder's folders, then its files (none when only a folder is asked for), by name. */
    private void open(File folder) {
        directory = folder;
        // listFiles returns null for an unreadable folder or on an I/O error; the guard then shows
        // an empty list.
        File[] children = folder.listFiles();
        List<File> entries = new ArrayList<>();
        List<File> files = new ArrayList<>();
        if (children != null) {
            // Sorting File objects compares their paths, and since all share one parent this
            // orders them by name; folders and files are then joined so folders come first, e.g.
            // [a/, b.txt, c.jpg, d/] shows a, d, b.txt, c.jpg.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    entries.add(child);
                } else if (isSelectionEnabled()) {
                    files.add(child);
                }
            }
        }
        entries.addAll(files);
        list.setAdapter(new FileAdapter(entries));
        // Setting a new adapter clears the ListView's check marks, so each row is checked again
        // from the Selection, which keeps files chosen earlier checked when their folder is
        // reopened.
        for (int i = 0; i < entries.size(); i++) {
            list.setItemChecked(i, getSelection().isSelected(SelectedFileInfo.fromFile(entries.get(i))));
        }
        showPath();
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(folder.equals(root) ? getCloseIconId() : getNavigationIconId());
    }

    /** The spinner of the toolbar: the folder open, then each folder above it up to the storage's root. */
    private void showPath() {
        final List<File> path = new ArrayList<>();
        // Walks up from the open folder and stops once root is added, or when getParentFile gives
        // null; for /r/a/b with root /r the entries are /r/a/b, /r/a, /r, shown as b, a, r.
        for (File folder = directory; folder != null; folder = folder.equals(root) ? null : folder.getParentFile()) {
            path.add(folder);
        }
        ArrayAdapter<File> adapter = new FileAdapter(path, getSpinnerItemLayoutId());
        adapter.setDropDownViewResource(getSpinnerDropDownLayoutId());
        // Detaching the listener while the adapter is swapped keeps the reset from reopening a
        // folder; position 0 is the folder already open, which the new listener ignores anyway.
        pathSpinner.setOnItemSelectedListener(null);
        pathSpinner.setAdapter(adapter);
        pathSpinner.setSelection(0, false);
        pathSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Opening an ancestor calls showPath again, which rebuilds this spinner with that
                // folder first.
                if (position > 0) {
                    open(path.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuId(), menu);
        return true;
    }

    /** Back goes to the folder above; from the storage's root it closes the browser. */
    @Override
    public void onBackPressed() {
        if (directory != null && !directory.equals(root)) {
            open(directory.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    /** Files shown by name. */
    private class FileAdapter extends ArrayAdapter<File> {

        FileAdapter(List<File> files) {
            this(files, android.R.layout.simple_list_item_multiple_choice);
        }

        FileAdapter(List<File> files, int layout) {
            super(FileBrowserActivity.this, layout, files);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // List rows and spinner rows both use the base layouts, which must be a TextView, and
            // show only the file's name instead of File's full path.
            return named(super.getView(position, convertView, parent), position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return named(super.getDropDownView(position, convertView, parent), position);
        }

        private View named(View view, int position) {
            ((TextView) view).setText(getItem(position).getName());
            return view;
        }
    }
}
