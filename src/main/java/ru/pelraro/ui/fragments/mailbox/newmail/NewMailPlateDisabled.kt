package ru.pelraro.ui.fragments.mailbox.newmail

/** The new-mail plate when the NEW_MAIL_PLATE feature is off. */
class NewMailPlateDisabled : NewMailPlate
