/*
 * GetServerRequest reads this annotation by reflection when it builds query parameters, so it must
 * be kept at run time, and it can only be placed on fields.
 */
package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A field of a request's parameters that is sent as the query parameter of this name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Param {
    String name();
}
