/*
 * Adapts a file browser activity to the mail app: custom open and close transitions, a styled
 * toolbar, and a finish button that acts as the select button. The spinner, navigation, close and
 * menu resource ids all come from the toolbar presenter's style, which initToolbar creates. Those
 * getters therefore depend on initToolbar having run first. Without granted storage write
 * permission, the activity finishes as soon as it is created.
 */
package ru.pelraro.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.filemanager.FileBrowserActivity;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;

public class MailFileBrowserActivity extends FileBrowserActivity {

    private BaseToolbarPresenter toolbarPresenter;

    @Override
    protected void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            // super.onCreate has already run, so the base setup happens before the activity
            // finishes.
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only when the activity is closing.
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.file_browser;
    }

    @Override
    @LayoutRes
    protected int getSpinnerItemLayoutId() {
        return toolbarPresenter.getStyle().getFileBrowserSpinnerLayout();
    }

    @Override
    @LayoutRes
    protected int getSpinnerDropDownLayoutId() {
        return toolbarPresenter.getStyle().getFolderLayout();
    }

    @Override
    @DrawableRes
    protected int getNavigationIconId() {
        return toolbarPresenter.getStyle().getNavigationIcon();
    }

    @Override
    @DrawableRes
    protected int getCloseIconId() {
        return toolbarPresenter.getStyle().getCloseIcon();
    }

    @Override
    protected void initToolbar() {
        View toolbarShadow = findViewById(R.id.action_bar_shadow);
        CustomRelayoutViewToolbar toolbar = (CustomRelayoutViewToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbarPresenter = new ToolbarManager().createToolbar(this, toolbar, toolbarShadow);
        toolbar.setToolbarPresenter(toolbarPresenter);
        setSupportActionBar(toolbar);
        // actionBar is the base class's field, set here from the toolbar just installed.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initViews() {
        super.initViews();

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View finishButton) {
                // Forwards the tap so both buttons go through the select button's handling.
                selectButton.performClick();
            }
        });
    }

    @Override
    @MenuRes
    protected int getMenuId() {
        return toolbarPresenter.getStyle().getFileBrowserMenu();
    }
}
