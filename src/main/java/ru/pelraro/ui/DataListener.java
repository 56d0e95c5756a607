package ru.pelraro.ui;

import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

/** A headless fragment of an activity that owns the activity's own accesses to the mailbox. */
public class DataListener extends AbstractAccessFragment {
}
