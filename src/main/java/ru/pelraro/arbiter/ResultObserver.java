package ru.pelraro.arbiter;

import ru.pelraro.mailbox.cmd.Command2;

/** Observes only a command's result; an error or a cancellation is dropped. */
public abstract class ResultObserver<T> implements Command2.CommandCallback<T> {

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onCancelled() {
    }
}
