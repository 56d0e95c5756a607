/*
 * A single-method listener that GetServerRequest calls with the raw response before it builds a
 * processor.
 */
package ru.pelraro.network;

/** Told of a request's answer before it is processed. */
public interface ResponseCallback {
    void onResponse(NetworkCommand.Response response);
}
