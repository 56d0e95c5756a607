package ru.pelraro.serverapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class as a request to the mail server. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ServerRequestMarker {
}
