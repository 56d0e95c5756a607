/*
 * Converts between MetaTaxi values and a nested JSON shape, reservationFor holding startDate and
 * location.address holding streetAddress and addressLocality. parseObject hands off to
 * parseMetaTaxi, and serialize writes the same four values back into that shape. normalize chains
 * fromString and serialize, so input with extra or reordered keys comes back holding only the four
 * recognized fields.
 */
package ru.pelraro.data.cmd.server.parser

import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MetaTaxi

class MetaTaxiParser : BaseJsonParser() {

    override fun parseObject(jsonObject: JSONObject): Any? {
        return parseMetaTaxi(jsonObject)
    }

    fun parseMetaTaxi(jsonObject: JSONObject): MetaTaxi? {
        // Any missing key or wrong-typed value raises JSONException, which turns the whole result
        // into null rather than a partly filled MetaTaxi.
        return try {
            val reservationFor = jsonObject.getJSONObject("reservationFor")
            val dateStr = reservationFor.getString("startDate")
            val address = reservationFor.getJSONObject("location").getJSONObject("address")
            val readableAddress = address.getString("streetAddress")
            val locale = address.getString("addressLocality")
            return MetaTaxi(readableAddress, locale, dateStr)
        } catch (e: JSONException) {
            null
        }

    }

    fun serialize(metaTaxi: MetaTaxi): String {
        val address = JSONObject()
        address.put("streetAddress", metaTaxi.readableAddress)
        address.put("addressLocality", metaTaxi.locale)
        val location = JSONObject()
        location.put("address", address)
        val reservationFor = JSONObject()
        reservationFor.put("startDate", metaTaxi.dateStr)
        reservationFor.put("location", location)
        val json = JSONObject()
        json.put("reservationFor", reservationFor)
        return json.toString()
    }

    companion object {

        @JvmStatic
        fun fromString(json: String?): MetaTaxi? {
            // Null or empty text yields null without parsing. Malformed text still throws from the
            // JSONObject constructor, since only parseMetaTaxi catches JSONException.
            if (json == null || json.isEmpty()) {
                return null
            }
            val jsonObject = JSONObject(json)
            val metaTaxiParser = MetaTaxiParser()
            return metaTaxiParser.parseMetaTaxi(jsonObject)
        }

        @JvmStatic
        fun normalize(str: String): String {
            val meta = fromString(str)
            // Example: a document with an extra "price" key comes back without it. Input that
            // fails to parse gives "".
            return if (meta != null) {
                val parser = MetaTaxiParser()
                parser.serialize(meta)
            } else {
                ""
            }
        }
    }

}
