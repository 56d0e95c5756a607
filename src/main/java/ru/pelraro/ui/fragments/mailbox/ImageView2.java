/*
 * Its three calls switch between the placeholder, hidden content and shown content.
 */
package ru.pelraro.ui.fragments.mailbox;

/** The part of the letter's screen that shows its content, or a placeholder in its place. */
interface ImageView2 {

    void showPlaceholder();

    void hideContent();

    void show();
}
