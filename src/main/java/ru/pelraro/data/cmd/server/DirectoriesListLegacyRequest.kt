/*
 * Requests an account's mailbox folder list from the cgi-bin/checknew path. The constructor
 * records the login as the account name. The response is parsed into folders, each kept folder is
 * tagged with that name, and the set is validated as a whole before a read-only list is returned.
 * A JSON error or a failed validation surfaces as PostExecuteException.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.RequestCallback
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerCredentials
import ru.pelraro.serverapi.ServerRequestParams
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@UrlPath("cgi-bin", "checknew")
@LogConfig(logTag = "DirectoriesListLegacyRequest", logLevel = Level.I)
internal class DirectoriesListLegacyRequest : GetServerRequest<DirectoriesListLegacyRequest.Params, Any> {
    private val accountName: String

    class Params(login: String?, password: ServerCredentials?) : ServerRequestParams(login, password) {
        companion object {
            /**
             * Both values are fixed at "1" and do not vary per request.
             */
            @Param(name = "force")
            private val FORCE: String = "1"

            @Param(name = "mobile")
            private val MOBILE: String = "1"
        }
    }

    @JvmOverloads
    constructor(context: Context, params: Params, callback: RequestCallback? = null) : super(context, params, callback) {
        // The !! throws when login is null, so construction requires a non-null login.
        accountName = (getParams() as Params).login!!
    }

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any {
        return parseMailBoxFolders(response)
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    protected fun parseMailBoxFolders(resp: NetworkCommand.Response): List<MailBoxFolder> {
        try {
            // The body must be a JSON array whose element at index 8 is an array of per-folder
            // arrays; any other shape throws JSONException.
            val jsonArray = JSONArray(resp.getResponseBody()).getJSONArray(8)
            return (0 until jsonArray.length()).asSequence().map {
                MailBoxFolder(jsonArray.getJSONArray(it))
            }.filter {
                // Folders with id 500003 are dropped before tagging and validation.
                it.id != 500003L
            }.toList().onEach {
                it.accountName = accountName
            }.let {
                // Validation sees the whole filtered list. Its exception escapes the try block
                // because only JSONException is caught.
                validateFolders(it)
                Collections.unmodifiableList(it)
            }
        } catch (e: JSONException) {
            LOG.e("wtf???", e)
            // The JSON cause is logged but not attached to the thrown exception.
            throw NetworkCommand.PostExecuteException()
        }
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    private fun validateFolders(collection: Collection<MailBoxFolder>) {
        FoldersCallbacks(collection).apply {
            if (!isValid()) {
                // The same errorMessage is used for both the log entry and the exception.
                LOG.e(errorMessage)
                throw NetworkCommand.PostExecuteException(errorMessage)
            }
        }
    }

    companion object {
        private val LOG = Log.getLog(DirectoriesListLegacyRequest::class.java)
    }
}
