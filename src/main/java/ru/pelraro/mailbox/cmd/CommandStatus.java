/*
 * Outcomes are told apart by subclass rather than by a field: callers test instanceof OK, ERROR or
 * NOT_EXECUTED, as NetworkCommand.statusOK does, and read the payload with getData.
 */
package ru.pelraro.mailbox.cmd;

/**
 * The outcome of a server, file or group command, with the data it carries.
 */
public class CommandStatus<T> {

    private final T data;

    public CommandStatus() {
        this(null);
    }

    public CommandStatus(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        // new ERROR_WITH_STATUS_CODE(404) prints as ERROR_WITH_STATUS_CODE(404), since
        // getSimpleName uses the runtime class.
        return getClass().getSimpleName() + "(" + data + ")";
    }

    public static class OK<T> extends CommandStatus<T> {
        public OK() {
        }

        public OK(T data) {
            super(data);
        }
    }

    /** A failure; the data, if any, is the error or what the caller keeps of it. */
    public static class ERROR<T> extends CommandStatus<T> {
        public ERROR() {
        }

        public ERROR(T error) {
            super(error);
        }
    }

    /**
     * Carries no data, so getData returns null.
     */
    public static class NOT_EXECUTED<T> extends CommandStatus<T> {
    }

    /** A failure carrying the HTTP status code of the answer. */
    public static class ERROR_WITH_STATUS_CODE extends ERROR<Integer> {
        /**
         * ERROR_WITH_STATUS_CODE(500) has getData() equal to 500 and is also an ERROR, so
         * instanceof ERROR checks match it.
         */
        public ERROR_WITH_STATUS_CODE(int statusCode) {
            super(statusCode);
        }
    }
}
