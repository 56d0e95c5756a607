/*
 * Kept at run time because GetServerRequest reads it by reflection, starting at the request's own
 * class and climbing its superclasses until it finds the first one that carries it.
 */
package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The path segments of a request, after the host's path. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UrlPath {
    String[] value();
}
