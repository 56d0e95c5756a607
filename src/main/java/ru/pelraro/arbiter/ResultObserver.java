package ru.pelraro.arbiter;

/** The name the main screen gives a {@link SimpleObserver}. */
public abstract class ResultObserver<T> extends SimpleObserver<T> {
}
