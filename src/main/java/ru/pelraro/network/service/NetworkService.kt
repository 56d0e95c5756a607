/*
 * Declares a connection abstraction for HTTP-style requests. It has setters for method, URL,
 * headers, cookies, body, timeout, retries and redirects, plus connect and flush. It reads the
 * response code, headers and an input stream, and offers execute and estimateSize, which take a
 * whole NetworkRequest. Only connect, getResponseCode, openStream and flush declare IOException.
 */
package ru.pelraro.network.service

import java.io.IOException
import java.io.InputStream
import ru.pelraro.network.request.NetworkRequest
import ru.pelraro.network.request.RequestBody

interface NetworkService {
    fun setCookie(name: String, value: String)

    fun execute(request: NetworkRequest): ContentType

    fun estimateSize(request: NetworkRequest): Long

    fun setFollowRedirects(follow: Boolean)

    fun setTimeout(timeout: Int)

    fun setMethod(method: RequestMethod)

    fun setUrl(url: String)

    fun addHeader(name: String, value: String)

    fun getHeader(name: String): String

    fun setContentLength(contentLength: Long)

    fun getUrl(): String

    @Throws(IOException::class)
    fun connect()

    @Throws(IOException::class)
    fun getResponseCode(): Int

    fun getMethod(): String

    fun getRequestHeaders(): Map<String, List<String>>

    fun getResponseHeaders(): Map<String, List<String>>

    fun setBody(body: RequestBody)

    fun setRetries(retryCount: Int)

    fun disconnect()

    @Throws(IOException::class)
    fun openStream(): InputStream

    @Throws(IOException::class)
    fun flush()

    /**
     * These three verbs are the only values setMethod can take.
     */
    enum class RequestMethod {
        GET, PUT, POST
    }

    data class ContentType(val name: String, val value: String)
}
