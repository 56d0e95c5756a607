/*
 * A toolbar presenter that leaves its lifecycle and custom-view hooks empty, inflates the mails
 * menu, and reports where the toolbar's search action sits on screen.
 */
package ru.pelraro.ui.fragments.view.toolbar.style;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "BaseToolbarManager", logLevel = Level.V)
public class BaseToolbarManager extends BaseToolbarPresenter {

    public BaseToolbarManager(@NonNull Activity activity, ToolbarStyle style) {
        super(activity, style);
    }

    private static final Log log = Log.getLog(BaseToolbarManager.class);

    @Override
    public void attach() {
    }

    @Override
    public void bindCustomView(View customView) {

    }

    @Override
    public void release() {

    }

    @Override
    public void onCustomViewAttached(View customView) {

    }

    @Override
    public void setViewState(@NonNull View view, int withSearchWidth) {

    }

    @Override
    public void setCustomView(View view) {

    }

    /**
     * Returns the left edge, in window coordinates from getGlobalVisibleRect, of the visible part
     * of the search action inside the activity's toolbar. Returns -1 when the activity or the
     * search view is null. Example: a search icon drawn from x=980 to x=1060 yields 980.
     */
    @Override
    public int getLayoutId() {
        Activity activity = getActivity();
        if (activity == null) {
            log.w("Activity is null Object");
            return -1;
        }
        View systemTitleSearchView = activity.findViewById(R.id.toolbar)
                .findViewById(R.id.toolbar_action_search);
        if (systemTitleSearchView == null) {
            log.w("Search view is null Object");
            return -1;
        }
        Rect rect = new Rect();
        systemTitleSearchView.getGlobalVisibleRect(rect);

        return rect.left;
    }

    /**
     * Adds the R.menu.mails items to the given menu, while both Leeloo managers' inflateMenu add
     * nothing.
     */
    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mails, menu);
    }
}
