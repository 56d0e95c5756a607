/*
 * Gallery activity that gives the base GalleryActivity its layout, container, menu, data listener
 * and fragments, and acts as ToolbarHost for them. initToolbar builds the toolbar presenter and
 * installs the toolbar as the action bar. The fragments created here read that presenter back
 * through getToolbarPresenter to pick their navigation icons. The activity closes itself at
 * creation when permission to write external storage is missing.
 */
package ru.pelraro.ui.mediabrowser;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.filemanager.DataListener;
import ru.pelraro.filemanager.GalleryActivity;
import ru.pelraro.filemanager.GalleryBaseFragment;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.filemanager.GalleryPhotoFragment;
import ru.pelraro.imageloader.AvatarLoaderProvider;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;
import ru.pelraro.utils.Locator;

public class MediaBrowserActivity extends GalleryActivity implements ToolbarHost {

    private BaseToolbarPresenter toolbarController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        // This runs after super.onCreate, so finish does not prevent the base setup, which has
        // already run.
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Swaps the pending transition to the outgoing pair, so leaving animates differently from
        // opening.
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @Override
    public BaseToolbarPresenter getToolbarPresenter() {
        // Null until initToolbar has run. getMenuResId dereferences the same field, so it also
        // needs initToolbar to have run first.
        return toolbarController;
    }

    @Override
    protected void initToolbar() {
        View actionBarShadow = findViewById(R.id.action_bar_shadow);
        CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        // The presenter is created first because its style supplies the navigation icon that is
        // set on the next line.
        toolbarController = new ToolbarManager().createToolbar(MediaBrowserActivity.this, toolbar, actionBarShadow);
        toolbar.setNavigationIcon(toolbarController.getStyle().getNavigationIcon());
        setSupportActionBar(toolbar);
    }

    @Override
    @MenuRes
    protected int getMenuResId() {
        return toolbarController.getStyle().getGalleryMenu();
    }

    @Override
    protected DataListener getDataListener() {
        return Locator.from(this).locate(AvatarLoaderProvider.class).getImageLoader().getGalleryDataListener();
    }

    @Override
    protected GalleryMediaFragment createMediaFragment() {
        return new MediaBrowserFragment();
    }

    @Override
    protected GalleryPhotoFragment createPhotoFragment(GalleryBaseFragment.GalleryParams params) {
        return MediaBrowserPhotoFragment.newInstance(params);
    }

    @Override
    @IdRes
    protected int getContainerId() {
        return R.id.gallery_container;
    }

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.gallery;
    }

}
