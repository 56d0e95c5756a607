package ru.pelraro.logic.items.list;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ContentResult;

/** Keeps the last list of letters loaded. */
public class MessageItemsProvider extends ItemsProvider<ContentResult<MailMessage>> {
}
