/*
 * Extends the read-only TornadoSendParams with setters for the fields a send strategy fills in
 * later. Through this interface, a strategy can change those fields and no others.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.data.cmd.attach.AttachProgress;
import ru.pelraro.mailbox.cmd.CommandCallback3;

/** Send params that the send strategies still fill in. */
public interface TornadoSendEditableParams extends TornadoSendParams {

    void setBlockQuote(String blockQuote);

    /**
     * A non-null value replaces the plain HTML body returned by getBodyHtml.
     */
    void setBodyHtmlWithQuote(String bodyHtmlWithQuote);

    void setProgressListener(CommandCallback3<AttachProgress> progressListener);

    void setDraft(String draft);

    void setReply(String reply);

    void setForward(String forward);

    void setRedirect(String redirect);
}
