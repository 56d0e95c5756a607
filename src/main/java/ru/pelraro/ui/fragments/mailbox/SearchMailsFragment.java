package ru.pelraro.ui.fragments.mailbox;

/** The list of a search's results. */
public abstract class SearchMailsFragment extends MailsAbstractFragment {
}
