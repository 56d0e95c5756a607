/*
 * Three requests on mail filters: one reads the list, one creates a filter and one changes a
 * filter. FiltersRequest turns each element of "body" into a Filter owned by the request's login.
 * CreateFilterRequest sends the filter's fields as parameters and returns no result.
 * EditFilterRequest inherits those params and the null result and differs only in its path.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.entities.Filter
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerCredentials
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.ui.fragments.mailbox.FilterParameters

/**
 * The account's mail filters (new API): [{"id", "from": [addresses], "folder", "read"}].
 */
@ServerRequestMarker
@UrlPath("api", "v1", "filters")
class FiltersRequest(context: Context, params: ServerCommandEmailParams)
    : GetServerRequest<ServerCommandEmailParams, List<Filter>>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<Filter> = try {
        val filters = JSONObject(response.body).getJSONArray("body")
        // Every key is required, so a missing id, folder, read or from in any element throws and
        // the whole list fails.
        List(filters.length()) {
            val json = filters.getJSONObject(it)
            Filter().apply {
                id = json.getString("id")
                // The account comes from the request's login, not from the reply.
                account = params.login
                folder = json.getLong("folder")
                isMarkRead = json.getBoolean("read")
                val from = json.getJSONArray("from")
                for (i in 0 until from.length()) {
                    fromEmails.add(from.getString(i))
                }
            }
        }
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }
}

/**
 * Creates a filter (new API); the senders and the folders it is applied to go comma-separated.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "filters", "add")
open class CreateFilterRequest(context: Context, params: Params) : GetServerRequest<CreateFilterRequest.Params, Any?>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    override fun onPostExecuteRequest(response: NetworkCommand.Response): Any? = null

    /**
     * filterId is nullable; EditFilterRequest takes this same Params, so this id field is what
     * names the filter being changed.
     */
    class Params(login: String, credentials: ServerCredentials, @Param(name = "id") private val filterId: String?,
                 filter: FilterParameters) : ServerCommandEmailParams(login, credentials) {
        @Param(name = "from")
        private val from = filter.fromEmails.joinToString(",")
        @Param(name = "folder")
        private val folder = filter.folderId
        @Param(name = "read")
        private val read = filter.isMarkAsRead
        @Param(name = "apply_to")
        private val applyTo = filter.applyToFolders?.joinToString(",")
    }
}

/** Changes the filter of the id (new API); 404 when there is none. */
@ServerRequestMarker
@UrlPath("api", "v1", "filters", "edit")
class EditFilterRequest(context: Context, params: Params) : CreateFilterRequest(context, params)
