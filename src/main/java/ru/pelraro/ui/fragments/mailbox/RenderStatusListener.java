/*
 * Three render callbacks; onHeightComputed and onLoaded carry a height, onDomContentLoaded none.
 */
package ru.pelraro.ui.fragments.mailbox;

/** Told, on the main thread, how the letter's page renders in its web view; heights in physical pixels. */
public interface RenderStatusListener {

    void onHeightComputed(int height);

    void onDomContentLoaded();

    void onLoaded(int height);
}
