/*
 * Runs the picker's thumbnail commands on the arbiter found through Locator, and gives their
 * callbacks to the main thread.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.content.Context;

import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.logic.cmd.CommandLauncher;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.utils.Locator;

/** Runs the file picker's thumbnail commands on the app's arbiter. */
public class ThumbnailsCommandLauncher implements CommandLauncher<ThumbnailsResult> {

    private final ArbiterContext arbiter;

    public ThumbnailsCommandLauncher(Context context) {
        // The arbiter is located once, here, and every later launch reuses it.
        arbiter = Locator.locate(context, ArbiterContext.class);
    }

    @Override
    public void launch(BaseMailCommand<?, ThumbnailsResult> command, Command2.CommandCallback<ThumbnailsResult> callback) {
        // Observing on the main thread lets the callbacks update the view directly.
        command.execute(arbiter).observe(CommandContext.mainThread(), callback);
    }
}
