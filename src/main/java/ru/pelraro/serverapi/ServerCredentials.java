package ru.pelraro.serverapi;

/** What a request is authorized with: the account it is made for. */
public interface ServerCredentials {
}
