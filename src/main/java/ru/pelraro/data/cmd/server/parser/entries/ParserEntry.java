/*
 * Base class for the notes parsers leave about array elements. Each note keeps the element's index
 * and reports itself to an EntryVisitor.
 */
package ru.pelraro.data.cmd.server.parser.entries;

import ru.pelraro.data.cmd.server.parser.entries.visitor.EntryVisitor;

/** A note a parser leaves about one element of the array it parsed, told to a visitor. */
public abstract class ParserEntry {

    private final int index;

    protected ParserEntry(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** The kind of note. */
    public String getTag() {
        // Taken from the runtime class, so each subclass gets its own tag without overriding this
        // method.
        return getClass().getSimpleName();
    }

    /** Where the element stood, for the reader of the note. */
    public String getLabel() {
        // Index 3 gives "element 3".
        return "element " + index;
    }

    public abstract void accept(EntryVisitor visitor);
}
