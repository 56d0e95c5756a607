/*
 * Supplies the view group that a screen's search field is added to.
 */
package ru.pelraro.ui;

import android.view.ViewGroup;

/** Holds the container where a screen puts its search field. */
public interface SearchContainerProvider {

    ViewGroup getSearchContainer();
}
