/*
 * Keeps one service per class in a concurrent map. register stores a service under its class and
 * replaces any earlier entry. locate finds a service only by that exact class, not by a subclass
 * or an interface it implements. The static helpers reach the instance that the application holds.
 */
package ru.pelraro.utils;

import android.content.Context;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import ru.pelraro.MailApplication;

/**
 * The application's service locator: components are registered under their class at start-up
 * and found by it.
 */
public class Locator {

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static Locator from(Context context) {
        return ((MailApplication) context.getApplicationContext()).getLocator();
    }

    public static <T> T locate(Context context, Class<T> type) {
        return from(context).locate(type);
    }

    public <T> T locate(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            // An absent service throws at once instead of giving null, so a lookup made before
            // registration fails at the point of the call.
            throw new IllegalStateException(type.getName() + " is not registered");
        }
        return type.cast(service);
    }

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }
}
