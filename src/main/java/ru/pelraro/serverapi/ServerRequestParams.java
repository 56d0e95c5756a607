/*
 * Holds an account's login and credentials and turns annotated fields into query parameters by
 * reflection. getQueryParams recurses up to the topmost superclass before reading any fields, so
 * the LinkedHashMap lists base-class parameters first, and GetServerRequest appends them in that
 * order.
 */
package ru.pelraro.serverapi;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import ru.pelraro.network.Param;

/**
 * The parameters of a request for an account: its login and credentials, and every field of the
 * class marked with {@link Param}, sent under the param's name.
 */
public class ServerRequestParams {

    private final String login;
    private final ServerCredentials credentials;

    public ServerRequestParams(String login, ServerCredentials credentials) {
        this.login = login;
        this.credentials = credentials;
    }

    public String getLogin() {
        return login;
    }

    public ServerCredentials getCredentials() {
        return credentials;
    }

    /** The query parameters, from the base class's fields to this class's. */
    public Map<String, String> getQueryParams() {
        Map<String, String> result = new LinkedHashMap<>();
        collect(getClass(), result);
        return result;
    }

    private void collect(Class<?> type, Map<String, String> result) {
        // Stopping at Object, or at null for interfaces and primitives, ends the recursion.
        if (type == null || type == Object.class) {
            return;
        }
        collect(type.getSuperclass(), result);
        // Within one class, the order of the fields is whatever getDeclaredFields returns, and
        // Java does not specify that order.
        for (Field field : type.getDeclaredFields()) {
            Param param = field.getAnnotation(Param.class);
            if (param == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // Static fields are read without an instance, and setAccessible lets private
                // fields be read.
                Object value = field.get(Modifier.isStatic(field.getModifiers()) ? null : this);
                if (value != null) {
                    // Null values are left out, and a later field with the same name overwrites an
                    // earlier one, so a subclass's @Param(name = "id") replaces its base class's
                    // value.
                    result.put(param.name(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read makes the whole map fail with an unchecked exception
                // instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
    }
}
