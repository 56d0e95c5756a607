/*
 * Success carries nothing and Failure carries the exception. isFailure tests by type alone, so a
 * null result counts as not failed.
 */
package ru.pelraro.logic.shrink;

/**
 * The outcome of a transfer.
 */
public abstract class TransferResult {

    public static boolean isFailure(TransferResult result) {
        return result instanceof Failure;
    }

    public static class Success extends TransferResult {
    }

    public static class Failure extends TransferResult {

        private final Exception error;

        public Failure(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return error;
        }
    }
}
