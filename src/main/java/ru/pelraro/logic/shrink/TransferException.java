/*
 * A checked exception whose message names the entity class's full name and keeps the cause.
 */
package ru.pelraro.logic.shrink;

/**
 * The copy of one entity's table failed.
 */
public class TransferException extends Exception {

    public TransferException(Class<?> entityClass, Exception cause) {
        super("Transfer of " + entityClass.getName() + " failed", cause);
    }
}
