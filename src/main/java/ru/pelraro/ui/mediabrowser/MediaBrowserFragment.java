/*
 * Media grid fragment that adds optional multi-selection and a styled navigation icon to
 * GalleryMediaFragment. After the base view is built, a SelectionHelper is attached to the
 * selector only when the host browser allows selection, and the host's toolbar presenter is cached
 * for the icon. The helper turns item ids from the selector into adapter positions, toggles the
 * matching file in the shared selection and refreshes that row.
 */
package ru.pelraro.ui.mediabrowser;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.filemanager.BaseBrowser;
import ru.pelraro.filemanager.GalleryMediaFragment;
import ru.pelraro.filemanager.SelectedFileInfo;
import ru.pelraro.ui.fragments.view.MultiSelectViewGroup;
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost;
import ru.pelraro.utils.CastUtils;

public class MediaBrowserFragment extends GalleryMediaFragment {

    private BaseToolbarPresenter toolbarController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        MultiSelectViewGroup selector = (MultiSelectViewGroup)view.findViewById(R.id.selector);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // A null helper is passed when selection is off. The host activity must be a BaseBrowser,
        // or this cast throws a ClassCastException.
        SelectionHelper selectionHelper = ((BaseBrowser)getActivity()).isSelectionEnabled() ? new SelectionHelper(recyclerView) : null;
        selector.setSelectionHelper(selectionHelper);
        toolbarController = CastUtils.cast(getActivity(), ToolbarHost.class).getToolbarPresenter();
        return view;
    }

    @Override
    @DrawableRes
    protected int getNavigationIconRes() {
        // Needs onCreateView to have run, since toolbarController is only set there.
        return toolbarController.getStyle().getNavigationIcon();
    }

    private class SelectionHelper extends MultiSelectViewGroup.Helper<RecyclerView> {

        public SelectionHelper(RecyclerView parent) {
            super(parent);
        }

        @Override
        public void selectItem(long id) {
            setItemSelected(id, true);
        }

        @Override
        public void deselectItem(long id) {
            setItemSelected(id, false);
        }

        @Override
        public boolean isItemSelected(long id) {
            return getSelection().isSelected(getFileInfo(getAdapterPosition(id)));
        }

        /**
         * Updates the selection model first, then rebinds just that row, and finally notifies
         * selection listeners, so both the row and the listeners see the new state.
         */
        private void setItemSelected(long id, boolean selected) {
            int position = getAdapterPosition(id);
            SelectedFileInfo fileInfo = getFileInfo(position);
            getSelection().setSelected(fileInfo, selected);
            getContainer().getAdapter().notifyItemChanged(position);
            getSelection().notifySelectionChanged();
        }

        // With stable ids the id has to be mapped to a position, otherwise it is the position itself
        private int getAdapterPosition(long id) {
            return getContainer().getAdapter().hasStableIds() ?
                    getContainer().findViewHolderForItemId(id).getAdapterPosition() : (int)id;
        }

        /**
         * Assumes the adapter is a ThumbnailAdapter; the thumbnail at the position is wrapped as
         * the selection key.
         */
        private SelectedFileInfo getFileInfo(int adapterPosition) {
            return SelectedFileInfo.fromThumbnail(
                    ((ThumbnailAdapter)getContainer().getAdapter()).getThumbnail(adapterPosition));
        }

        @Override
        protected long getItemId(View view) {
            int position = getContainer().getChildViewHolder(view).getAdapterPosition();
            return getContainer().getAdapter().hasStableIds() ?
                    getContainer().getAdapter().getItemId(position) : position;
        }
    }
}
