/*
 * Future-like handle for a command's result with three outcomes (done, error or cancelled);
 * observe delivers them through CommandCallback, and get turns them into a value or an exception.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/**
 * The pending result of an executed command: observed on a scheduler, read blocking, or mapped.
 */
public interface Command2<R> {

    void observe(Executor scheduler, CommandCallback<? super R> callback);

    R get() throws InterruptedException, ExecutionException;

    <T> Command2<T> map(ResultMapper<? super R, T> mapper);

    interface CommandCallback<T> {
        void onDone(T o);

        void onError(Exception e);

        void onCancelled();
    }

    interface ResultMapper<R, T> {
        T map(R result);
    }
}
