/*
 * Full-size photo fragment that takes its navigation icon from the host activity's toolbar style.
 * newInstance packs the gallery parameters into the fragment arguments. onCreateView caches the
 * host's toolbar presenter, which getPhotoNavigationIconRes then reads. The host must implement
 * ToolbarHost.
 */
package ru.pelraro.ui.mediabrowser;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.filemanager.GalleryBaseFragment;
import ru.pelraro.filemanager.GalleryPhotoFragment;
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost;
import ru.pelraro.utils.CastUtils;

public class MediaBrowserPhotoFragment extends GalleryPhotoFragment {

    private BaseToolbarPresenter toolbarController;

    public static MediaBrowserPhotoFragment newInstance(GalleryBaseFragment.GalleryParams params) {
        MediaBrowserPhotoFragment fragment = new MediaBrowserPhotoFragment();
        // Arguments go through setArguments so that they survive the framework recreating the
        // fragment with its no-argument constructor.
        fragment.setArguments(createArguments(params));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toolbarController = CastUtils.cast(getActivity(), ToolbarHost.class).getToolbarPresenter();
        return view;
    }

    @Override
    @DrawableRes
    protected int getPhotoNavigationIconRes() {
        return toolbarController.getStyle().getPhotoNavigationIcon();
    }

}
