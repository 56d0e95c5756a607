/*
 * Declares a getter and setter for an entity's own identifier of type ID.
 */
package ru.pelraro.data.entities;

/**
 * An entity's own identifier (for mail items the server's id), apart from the row key the
 * database generates.
 */
public interface Identifier<ID> {

    ID getId();

    void setId(ID id);
}
