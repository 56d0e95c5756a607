/*
 * Makes a GET request to api/v1/geocode with the TORNADO authorization type. It sends the Params
 * fields marked @Param as address and city, and the login and profile from the mailbox context.
 * The response body is parsed into an Address.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.serverapi.ServerRequestMarker

/**
 * The coordinates of an address in a city (new API): {"status", "body": {"latitude", "longitude"}},
 * status 404 when no place has that address.
 */
@ServerRequestMarker
@UrlPath("api", "v1", "geocode")
class AddressGeocodingRequestCommand(context: Context, params: Params)
    : GetServerRequest<AddressGeocodingRequestCommand.Params, AddressGeocodingRequestCommand.Address>(context, params) {

    override fun getAuthorizationApiType() = MailAuthorizationApiType.TORNADO

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): Address = try {
        // The status field is not read here. A body with no body object, or missing either
        // coordinate, throws JSONException.
        val place = JSONObject(response.body).getJSONObject("body")
        // Coordinates stay strings, since getString also turns a numeric 55.75 into "55.75".
        Address(place.getString("latitude"), place.getString("longitude"))
    } catch (e: JSONException) {
        // Any parse error becomes a PostExecuteException carrying the JSON error's message, so the
        // request fails instead of returning a partial Address.
        throw NetworkCommand.PostExecuteException(e.message)
    }

    class Params(mailboxContext: MailboxContext, @Param(name = "address") val address: String, @Param(name = "city") val city: String)
        : ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.getProfile(mailboxContext))

    data class Address(val latitude: String, val longitude: String)
}
