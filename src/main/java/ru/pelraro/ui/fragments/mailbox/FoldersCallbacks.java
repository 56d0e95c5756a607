package ru.pelraro.ui.fragments.mailbox;

/** The folders drawer, as the sections it shows call it back. */
public interface FoldersCallbacks extends AdsView {
}
