package ru.pelraro.ui.fragments.mailbox.newmail

/** The plate of the write screen, of the variant that [NewMailViewFactory] picks for a new letter. */
interface NewMailPlate
