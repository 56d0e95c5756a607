package ru.pelraro.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.mail.R;

import java.io.File;
import java.util.Arrays;

/**
 * The device's folders, one level at a time from the external storage: a folder's row opens it, and
 * the select button hands the folder shown back to the screen that asked for one.
 */
public abstract class FileBrowserActivity extends AppCompatActivity {

    public static final String EXTRA_FOLDER_FOR_SAVE = "EXT_FOLDER_FOR_SAVE";

    protected ActionBar actionBar;
    protected View selectButton;
    protected View finishButton;

    private ArrayAdapter<String> folders;
    private File folder;

    @Override
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        setContentView(getLayoutId());
        initToolbar();
        initViews();
        showFolder(Environment.getExternalStorageDirectory());
    }

    protected void initViews() {
        selectButton = findViewById(R.id.file_browser_select);
        finishButton = findViewById(R.id.file_browser_finish);
        folders = new ArrayAdapter<>(this, getSpinnerItemLayoutId());
        ListView list = (ListView) findViewById(R.id.file_browser_list);
        list.setAdapter(folders);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(new File(folder, folders.getItem(position)));
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_FOLDER_FOR_SAVE, folder.getPath()));
                finish();
            }
        });
    }

    private void showFolder(File folder) {
        this.folder = folder;
        folders.clear();
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child.getName());
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuId(), menu);
        return true;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @LayoutRes
    protected abstract int getSpinnerItemLayoutId();

    @LayoutRes
    protected abstract int getSpinnerDropDownLayoutId();

    @DrawableRes
    protected abstract int getNavigationIconId();

    @DrawableRes
    protected abstract int getCloseIconId();

    protected abstract void initToolbar();

    @MenuRes
    protected abstract int getMenuId();
}
