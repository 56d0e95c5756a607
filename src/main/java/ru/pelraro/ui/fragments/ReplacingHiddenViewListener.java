/*
 * It has one abstract method, so a lambda can implement it from Java or Kotlin.
 */
package ru.pelraro.ui.fragments;

import ru.pelraro.ui.fragments.view.toolbar.bottom.HiddenViewsIdProvider;

/** Told which of the bottom views takes the place of the other. */
public interface ReplacingHiddenViewListener {

    void onReplacingVariant(HiddenViewsIdProvider.ReplacingHiddenViewVariant variant);
}
