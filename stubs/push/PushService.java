package push;

import android.content.Context;
import android.content.Intent;
import mailserver.Mailbox;

/**
 * Stand-in for the push service (its server and its client on the device, not served): it delivers
 * a push's data to the app as the device does, a broadcast of {@link #ACTION} to the app's package
 * with each field of the data as a string extra, which the app's push entry (the manifest's
 * receiver of that action) takes.
 */
public final class PushService {

    public static final String ACTION = "ru.pelraro.push.RECEIVE";

    private PushService() {
    }

    /** Delivers the push whose data are the fields, given as key, value, key, value, ... */
    public static void deliver(Context context, String... data) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        context.sendBroadcast(intent);
    }

    /** Delivers the push the mail server sends when the letter comes to the account. */
    public static void newMail(Context context, String account, Mailbox.Letter letter) {
        deliver(context, "type", "new_mail", "account", account, "message_id", letter.id, "folder_id", String.valueOf(letter.folder),
                "thread_id", letter.thread, "timestamp", String.valueOf(letter.date * 1000), "sender", letter.from,
                "subject", letter.subject, "snippet", letter.body, "has_attachments", String.valueOf(!letter.attachments.isEmpty()));
    }
}
