package ru.pelraro.ui.fragments.mailbox;

/** A mailbox screen that runs accesses of its own. */
public abstract class BaseFragment extends BaseMailboxFragment {
}
