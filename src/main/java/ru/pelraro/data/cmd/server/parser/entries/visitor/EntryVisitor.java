/*
 * Receives each note through one method per kind, along with the label and index the note carries.
 */
package ru.pelraro.data.cmd.server.parser.entries.visitor;

import ru.pelraro.data.entities.AdsProvider;

/** Reads the notes a parser left. */
public interface EntryVisitor {

    void onProviderRejected(String label, int index, AdsProvider.Type type, String payload);

    void onInvalidObject(String tag, String label, int index);
}
