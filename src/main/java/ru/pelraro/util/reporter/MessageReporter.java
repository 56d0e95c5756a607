/*
 * A Builder collects the text, an optional MailboxActionListener and a kind, and show picks the
 * channel: the listener when one is set, otherwise a Toast. builder and newMessage are the same
 * entry, as are message and text, and error and markFailed.
 */
package ru.pelraro.util.reporter;

import android.content.Context;
import android.widget.Toast;

import ru.pelraro.ui.fragments.mailbox.MailboxActionListener;

/**
 * Tells the user a message: through the screen that listens for it, or as a toast when there is
 * none.
 */
public class MessageReporter {

    private final Context context;

    private MessageReporter(Context context) {
        this.context = context;
    }

    public static MessageReporter from(Context context) {
        return new MessageReporter(context);
    }

    public Builder builder() {
        return new Builder();
    }

    public Builder newMessage() {
        return builder();
    }

    public class Builder {
        private String message;
        private MailboxActionListener listener;
        /**
         * The kind starts at INFO, so a message never marked gets a short toast.
         */
        private Kind kind = Kind.INFO;

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder text(String message) {
            return message(message);
        }

        public Builder error() {
            return markFailed();
        }

        public Builder listener(MailboxActionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder markFailed() {
            kind = Kind.FAILED;
            return this;
        }

        public Builder markNoConnection() {
            kind = Kind.NO_CONNECTION;
            return this;
        }

        public void show() {
            if (listener != null) {
                listener.showMessage(message);
            } else {
                // FAILED and NO_CONNECTION both get a long toast; the listener path ignores the
                // kind.
                Toast.makeText(context, message, kind == Kind.INFO ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        }
    }

    private enum Kind {
        INFO, FAILED, NO_CONNECTION
    }
}
