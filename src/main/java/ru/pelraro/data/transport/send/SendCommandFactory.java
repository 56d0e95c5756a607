package ru.pelraro.data.transport.send;

import android.content.Context;

import ru.pelraro.logic.cmd.attachments.UploadProgress;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.mailbox.cmd.CommandCallback3;
import ru.pelraro.mailbox.cmd.MailboxCommand;

/**
 * Stands for SendCommandFactory.kt beside it while the send commands it registers are not built
 * (README, "Left out of the build"): it knows no way to send, so asking it for a send command
 * fails. It goes when the Kotlin factory comes into the build.
 */
public class SendCommandFactory {

    public MailboxCommand createSendCommand(Context context, MailboxContext mailboxContext, SendMessageParams params,
                                            CommandCallback3<UploadProgress> listener) {
        throw new UnsupportedOperationException("No send command is built yet for " + params);
    }
}
