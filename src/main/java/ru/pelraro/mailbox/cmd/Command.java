/*
 * Executor registry that commands query in selectCodeExecutor: NetworkCommand asks for "NETWORK",
 * and MailboxCommand asks for the group executor.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Picks the executor a command runs on, by name: "IPC", "FILE_IO", "CACHE_IO" are single-thread
 * executors, "NETWORK" a pool; groups run on the group executor.
 */
public interface Command {

    CodeExecutor getExecutor(String name);

    CommandExecutor getSingleCommandExecutor(String name);

    CommandGroupExecutor getCommandGroupExecutor();
}
