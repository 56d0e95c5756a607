/*
 * Groups the response type of database commands; the outer class only serves as a namespace for
 * CommonResponse and is never instantiated.
 */
package ru.pelraro.data.cmd.database;

import java.util.List;

/**
 * Holds the answer of the database commands.
 */
public class AsyncDbHandler {

    private AsyncDbHandler() {
    }

    /**
     * What a database command answers: a count of rows, an item with a count, any other data, or
     * the error that stopped it.
     */
    public static class CommonResponse<T, ID> {

        private final T item;
        private final int count;
        private final Object data;
        private final Exception error;

        public CommonResponse(int count) {
            this(null, count, null, null);
        }

        public CommonResponse(T item, int count) {
            this(item, count, null, null);
        }

        /**
         * An Exception argument picks the error constructor instead, because Java prefers the more
         * specific overload; any other object becomes data.
         */
        public CommonResponse(Object data) {
            this(null, 0, data, null);
        }

        /**
         * In an error response the item is null and the count is 0.
         */
        public CommonResponse(Exception error) {
            this(null, 0, null, error);
        }

        private CommonResponse(T item, int count, Object data, Exception error) {
            this.item = item;
            this.count = count;
            this.data = data;
            this.error = error;
        }

        public T getItem() {
            return item;
        }

        /** The data as a list of items. */
        @SuppressWarnings("unchecked")
        public List<T> getItems() {
            // Data that is not a List throws ClassCastException here, while a list of another
            // element type fails only when one of its elements is read.
            return (List<T>) data;
        }

        public int getCount() {
            return count;
        }

        public Object getData() {
            return data;
        }

        public Exception getError() {
            return error;
        }

        public boolean hasError() {
            return error != null;
        }

        /**
         * isFailed, isSuccess and isOK all depend only on whether an error is set, so a response
         * with null data still counts as a success.
         */
        public boolean isFailed() {
            return hasError();
        }

        public boolean isSuccess() {
            return !hasError();
        }

        public boolean isOK() {
            return !hasError();
        }

        @Override
        public String toString() {
            return "CommonResponse(item=" + item + ", count=" + count + ", data=" + data + ", error=" + error + ")";
        }
    }
}
