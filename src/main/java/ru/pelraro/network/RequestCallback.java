package ru.pelraro.network;

/** The callback a request is created with; told of its answer. */
public interface RequestCallback extends ResponseCallback {
}
