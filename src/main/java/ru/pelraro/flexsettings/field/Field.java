/*
 * Settings nodes get their type lazily. A node that a parent first creates has no kind. Each
 * as...() call returns the node itself when it already has that kind. Otherwise the parent swaps
 * in a new node of the asked kind under the same name, and only the set flag carries over. Callers
 * must keep the returned node, because the node it replaced is no longer in its parent.
 */
package ru.pelraro.flexsettings.field;

/**
 * A node of a settings tree, with its "is set" flag. A node takes its kind when it is first used as
 * one (asString(), asObject(), ...); used as another kind later, it is replaced in its parent by a
 * node of that kind, keeping its flag.
 */
public class Field {

    private final String name;
    private final ObjectField parent;
    private boolean set;

    Field(String name, ObjectField parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public boolean isSet() {
        return set;
    }

    public void setIsSet(boolean set) {
        this.set = set;
    }

    public ValueField<String> asString() {
        return asValue(String.class);
    }

    public ValueField<Boolean> asBoolean() {
        return asValue(Boolean.class);
    }

    public ValueField<Integer> asInt() {
        return asValue(Integer.class);
    }

    public ValueField<Long> asLong() {
        return asValue(Long.class);
    }

    public ObjectField asObject() {
        return this instanceof ObjectField ? (ObjectField) this : parent.replace(this, new ObjectField(name, parent));
    }

    public MapField asMap() {
        return this instanceof MapField ? (MapField) this : parent.replace(this, new MapField(name, parent));
    }

    @SuppressWarnings("unchecked")
    private <T> ValueField<T> asValue(Class<T> type) {
        // Value kinds match by exact Class, so a String node asked for asInt() is replaced, and
        // its value is lost because the new node starts with null.
        if (this instanceof ValueField && ((ValueField<?>) this).getType() == type) {
            return (ValueField<T>) this;
        }
        return parent.replace(this, new ValueField<>(name, parent, type));
    }
}
