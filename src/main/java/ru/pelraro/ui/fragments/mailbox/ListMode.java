/*
 * An immutable list mode held as its name. Each factory makes a new instance, so compare modes
 * with equals, which matches on the name, and never with ==; toString gives the same name back.
 */
package ru.pelraro.ui.fragments.mailbox;

/** What a mail list shows: the letters of a folder, its threads, a thread's letters or a search's. */
public final class ListMode {

    private final String name;

    private ListMode(String name) {
        this.name = name;
    }

    public static ListMode messages() {
        return new ListMode("messages");
    }

    public static ListMode threads() {
        return new ListMode("threads");
    }

    public static ListMode threadMessages() {
        return new ListMode("thread_messages");
    }

    public static ListMode search() {
        return new ListMode("search");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListMode && ((ListMode) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
