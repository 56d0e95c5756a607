package ru.pelraro.ui;

import android.view.View;

import ru.pelraro.ui.fragments.mailbox.SearchFilter;

/** An activity that shows snackbars over its content. */
public interface SnackbarHostActivity extends SnackbarUpdaterProvider {

    /** True when the snackbar was shown. */
    boolean showSnackbar(SearchFilter snackbar);

    /** The view the snackbar is shown over. */
    View getAnchorView();
}
