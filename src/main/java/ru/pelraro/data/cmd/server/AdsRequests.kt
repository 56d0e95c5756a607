/*
 * Two server requests for ad content, each turning a JSON reply into a list and rethrowing any
 * JSONException as PostExecuteException. AdsBannersRequest reads a top-level JSON array and hands
 * it whole to AdsProviderParser. AppwallRequest reads the "banners" array of an object and builds
 * each banner from its title and link. Each Params adds one query field of its own to the common
 * ServerRequestParams.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import com.my.target.nativeads.banners.NativeAppwallBanner
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.cmd.server.parser.AdsProviderParser
import ru.pelraro.data.entities.AdsProvider
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.ServerRequestMarker
import ru.pelraro.serverapi.ServerRequestParams

/** The banners of a folder's list for the account: the ad providers, as [AdsProviderParser] reads them. */
@ServerRequestMarker
@UrlPath("api", "v1", "ads", "banners")
class AdsBannersRequest(context: Context, params: Params) : GetServerRequest<AdsBannersRequest.Params, List<AdsProvider>>(context, params) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<AdsProvider> = try {
        AdsProviderParser().parseArray(JSONArray(response.getBody()))
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    /**
     * Sends folder_id as the decimal string of folderId, so 7 becomes "7"; the login may be null.
     */
    class Params(login: String?, folderId: Long) : ServerRequestParams(login, null) {
        @Param(name = "folder_id")
        private val folder = folderId.toString()
    }
}

/** The partner apps of an ad slot: `{"banners": [{"title": …, "link": …}]}`. */
@ServerRequestMarker
@UrlPath("api", "v1", "ads", "appwall")
class AppwallRequest(context: Context, params: Params) : GetServerRequest<AppwallRequest.Params, List<NativeAppwallBanner>>(context, params) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): List<NativeAppwallBanner> = try {
        // A missing title or link in any element throws, so one bad entry fails the whole list; an
        // empty array gives an empty list.
        val banners = JSONObject(response.getBody()).getJSONArray("banners")
        (0 until banners.length()).map { banners.getJSONObject(it) }.map { NativeAppwallBanner(it.getString("title"), it.getString("link")) }
    } catch (e: JSONException) {
        throw NetworkCommand.PostExecuteException(e.message)
    }

    /**
     * Passes null for both base arguments, so the slot id, as a decimal string, is the only value
     * this request adds.
     */
    class Params(slotId: Int) : ServerRequestParams(null, null) {
        @Param(name = "slot")
        private val slot = slotId.toString()
    }
}
