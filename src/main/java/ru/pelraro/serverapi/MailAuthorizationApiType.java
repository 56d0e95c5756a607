/*
 * GetServerRequest reads a JSON status from the response body only for TORNADO.
 */
package ru.pelraro.serverapi;

/** The generation of the mail API that a request is authorized for. */
public enum MailAuthorizationApiType {
    LEGACY, TORNADO
}
