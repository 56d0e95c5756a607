/*
 * A typed settings leaf whose value starts as null; setValue leaves the set flag inherited from
 * Field unchanged, since that flag is kept separately.
 */
package ru.pelraro.flexsettings.field;

/** A leaf of a settings tree holding a value of one type. */
public class ValueField<T> extends Field {

    private final Class<T> type;
    private T value;

    ValueField(String name, ObjectField parent, Class<T> type) {
        super(name, parent);
        this.type = type;
    }

    Class<T> getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
