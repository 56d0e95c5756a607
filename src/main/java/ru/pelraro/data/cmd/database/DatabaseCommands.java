/*
 * Adapts one database command into a MailboxCommand, so the group's result is a plain value
 * instead of a CommonResponse.
 */
package ru.pelraro.data.cmd.database;

import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.MailboxCommand;

/**
 * Helpers for running database commands.
 */
public final class DatabaseCommands {

    private DatabaseCommands() {
    }

    /**
     * A command that runs the given one and answers with what its database response carries (its
     * data, else its item, else its count), or with null when the response holds an error; any
     * other result passes unchanged.
     */
    public static MailboxCommand wrap(final BaseMailCommand<?, ?> command) {
        return new MailboxCommand() {
            {
                // The instance initializer registers the single child when the anonymous command
                // is built.
                addCommand(command);
            }

            @Override
            protected <R> R onExecuteCommand(BaseMailCommand<?, R> child, Command selector) {
                R result = super.onExecuteCommand(child, selector);
                if (result instanceof AsyncDbHandler.CommonResponse) {
                    AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
                    Object data = response.getData() != null ? response.getData() : response.getItem();
                    // A failed response gives null. A successful one with neither data nor item
                    // gives its count, so an update of 3 rows yields 3.
                    setResult(!DatabaseCommand.isSuccessful(response) ? null : data != null ? data : response.getCount());
                }
                // The child's raw response is still returned; only the group's own result is
                // replaced.
                return result;
            }
        };
    }
}
