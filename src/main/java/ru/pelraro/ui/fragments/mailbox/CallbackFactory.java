/*
 * It declares no methods, and Default, for any T, adds none either.
 */
package ru.pelraro.ui.fragments.mailbox;

/** Makes the callbacks of the accesses a screen's intent asks for. */
public interface CallbackFactory {

    class Default<T> implements CallbackFactory {
    }
}
