package ru.pelraro.util;

/** The application's safe wrappers of system services, registered in the Locator at start-up. */
public interface SafeUtils {
}
