/*
 * Holds child fields by name in insertion order. A child asked for by a new name is created with
 * no kind, and Field's kind changes swap a child for a typed one.
 */
package ru.pelraro.flexsettings.field;

import java.util.LinkedHashMap;
import java.util.Map;

/** A node of a settings tree holding named fields; a field asked for by a new name is added. */
public class ObjectField extends Field {

    private final Map<String, Field> fields = new LinkedHashMap<>();

    public ObjectField(String name, ObjectField parent) {
        super(name, parent);
    }

    public Field getField(String name) {
        Field field = fields.get(name);
        if (field == null) {
            field = new Field(name, this);
            fields.put(name, field);
        }
        return field;
    }

    <F extends Field> F replace(Field old, F field) {
        // Only the set flag survives the swap; the replaced node's children or value are not
        // copied.
        field.setIsSet(old.isSet());
        fields.put(old.getName(), field);
        return field;
    }
}
