/*
 * A named job whose command the scheduler creates anew each time it runs it; the name doubles as
 * its toString for log lines.
 */
package ru.pelraro.util.scheduling;

import android.content.Context;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;

/**
 * Background work that the {@link JobScheduler} runs by creating its command.
 */
public abstract class Job {

    private final String name;

    protected Job(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract BaseMailCommand<?, CommandStatus<?>> createCommand(Context context);

    @Override
    public String toString() {
        return name;
    }
}
