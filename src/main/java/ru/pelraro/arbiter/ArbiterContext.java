/*
 * Hands out executors by name. "NETWORK" maps to one four-thread pool; any other name gets its own
 * single-thread executor, created on first request and cached, so commands under one name run one
 * after another in submission order. Every executor built here, the group executor included,
 * records each submitted command in a weak set before running it. cancelAll cancels all recorded
 * commands at once.
 */
package ru.pelraro.arbiter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.Command2;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandGroupExecutor;

/**
 * The application's executor selector: one single-thread executor per name ("IPC", "FILE_IO",
 * "CACHE_IO", ...), a pool for "NETWORK" and a thread per running group. It remembers the commands
 * it started, so that {@link #cancelAll()} can cancel them.
 */
public class ArbiterContext implements Command {

    private static final int NETWORK_THREADS = 4;

    private final Map<String, CommandExecutor> singleExecutors = new HashMap<>();
    private final CodeExecutor network = tracked(Executors.newFixedThreadPool(NETWORK_THREADS));
    private final CommandGroupExecutor groups = new CommandGroupExecutor(Executors.newCachedThreadPool()) {
        @Override
        public <R> Command2<R> execute(BaseMailCommand<?, R> command, Command selector) {
            track(command);
            return super.execute(command, selector);
        }
    };
    /**
     * Weak keys let a command drop out once nothing else holds it. The set itself is not
     * synchronized, so every access locks on it.
     */
    private final Set<BaseMailCommand<?, ?>> started = Collections.newSetFromMap(new WeakHashMap<BaseMailCommand<?, ?>, Boolean>());

    @Override
    public CodeExecutor getExecutor(String name) {
        // A null name is not "NETWORK", so it gets its own single executor, because HashMap
        // accepts a null key.
        return "NETWORK".equals(name) ? network : getSingleCommandExecutor(name);
    }

    @Override
    public synchronized CommandExecutor getSingleCommandExecutor(String name) {
        CommandExecutor executor = singleExecutors.get(name);
        if (executor == null) {
            executor = tracked(Executors.newSingleThreadExecutor());
            singleExecutors.put(name, executor);
        }
        return executor;
    }

    @Override
    public CommandGroupExecutor getCommandGroupExecutor() {
        return groups;
    }

    public void cancelAll() {
        List<BaseMailCommand<?, ?>> commands;
        // The set is copied and cleared under the lock, and cancel runs outside it; commands
        // submitted after the clear stay recorded for a later cancelAll.
        synchronized (started) {
            commands = new ArrayList<>(started);
            started.clear();
        }
        for (BaseMailCommand<?, ?> command : commands) {
            command.cancel();
        }
    }

    private void track(BaseMailCommand<?, ?> command) {
        synchronized (started) {
            started.add(command);
        }
    }

    private CommandExecutor tracked(Executor executor) {
        return new CommandExecutor(executor) {
            @Override
            public <R> Command2<R> execute(BaseMailCommand<?, R> command, Command selector) {
                // Recording comes before delegation, so a command can be cancelled from the moment
                // it is submitted.
                track(command);
                return super.execute(command, selector);
            }
        };
    }
}
