package ru.pelraro.ui;

/** A screen that shows what the app's configuration of the moment says. */
public interface ConfigSnapshot {
}
