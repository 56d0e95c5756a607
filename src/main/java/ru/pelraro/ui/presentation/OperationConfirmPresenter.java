/*
 * Contract between a bulk-edit confirmation screen and its presenter. The view has a separate
 * loader to hide for each of its parts (the sender names, the message and thread counts, and the
 * running operation) and a close call to end it.
 */
package ru.pelraro.ui.presentation;

/** Confirms a bulk edit: the senders and the counts of their letters first, then the edit or none. */
public interface OperationConfirmPresenter {

    void loadData();

    /** True: the edit reaches all the senders' letters; false: only the letters chosen. */
    void confirm(boolean confirmed);

    void cancel();

    interface View {
        void showSenderNames(String[] senderNames);

        void hideSenderNamesLoader();

        void showMessagesCount(int messagesCount, int threadsCount);

        void hideCountLoader();

        void hideOperationLoader();

        void close();
    }
}
