/*
 * Holds the payment data attached to a letter and builds it from the server's JSON. Status and
 * Type translate between enum constants and server strings, matching case-insensitively. An
 * unknown status falls back to DEFAULT, but an unknown type yields null, which fromJson turns into
 * a JSONException. Core fields are read with optString and optBoolean, so a missing one becomes an
 * empty string or false. Optional text fields become null when missing or JSON null, and photos
 * becomes an empty list when absent.
 */
package ru.pelraro.logic.content

import org.json.JSONException
import org.json.JSONObject

data class MailPaymentsMeta(
    val type: Type,
    val skin: String,
    val show: Boolean,
    val status: Status,
    val merchantId: String,
    val paymentURL: String,
    val detailedURL: String,
    val amount: String?,
    val receiver: String?,
    val currency: String?,
    val description: String?,
    val address: String?,
    val remains: String?,
    val total: String?,
    val phone: String?,
    val period: String?,
    val payer: String?,
    val previewImage: String?,
    val linkReceipt: String?,
    val linkReceiptPaid: String?,
    val attachId: String?,
    val providerLogo: String?,
    val rechargeThreshold: String?,
    val amountWithDiscount: String?,
    val articleKoapDescription: String?,
    val violationPlace: String?,
    val documentNumber: String?,
    val dateDeadlineDiscount: String?,
    val doneDate: String?,
    val photos: List<String>
) {

    enum class Status {
        DEFAULT,
        SUCCESS,
        AWAITING,
        ERROR;

        fun toJsonValue() = when (this) {
            DEFAULT -> "default"
            SUCCESS -> "success"
            AWAITING -> "awaiting"
            ERROR -> "error"
        }

        companion object {
            @JvmStatic
            fun fromJsonValue(jsonValue: String): Status {
                // For example "SUCCESS" and "Success" both give SUCCESS, while "paid" or an empty
                // string gives DEFAULT rather than failing.
                return Status.values().find { it.toJsonValue().equals(jsonValue, true) } ?: DEFAULT
            }
        }
    }

    enum class Type {
        MAILRU_BILL,
        ORDER,
        INVOICE;

        fun toJsonValue() = when (this) {
            MAILRU_BILL -> "MailRuBill"
            ORDER -> "Order"
            INVOICE -> "Invoice"
        }

        companion object {
            @JvmStatic
            fun fromJsonValue(jsonValue: String) = Type.values().find {
                it.toJsonValue().equals(jsonValue, true)
            }
        }
    }

    companion object {
        /** The payment data of a letter as the server gives it: its fields under their own names, the type under "@type". */
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): MailPaymentsMeta {
            // org.json's isNull is true both for a missing key and for an explicit JSON null, so
            // either case gives null rather than an exception or the text "null".
            fun text(name: String) = if (json.isNull(name)) null else json.getString(name)
            val photos = json.optJSONArray("photos")
            return MailPaymentsMeta(
                Type.fromJsonValue(json.optString("@type")) ?: throw JSONException("Unknown meta type ${json.optString("@type")}"),
                json.optString("skin"), json.optBoolean("show"), Status.fromJsonValue(json.optString("status")),
                json.optString("merchantId"), json.optString("paymentURL"), json.optString("detailedURL"),
                text("amount"), text("receiver"), text("currency"), text("description"), text("address"), text("remains"),
                text("total"), text("phone"), text("period"), text("payer"), text("previewImage"), text("linkReceipt"),
                text("linkReceiptPaid"), text("attachId"), text("providerLogo"), text("rechargeThreshold"),
                text("amountWithDiscount"), text("articleKoapDescription"), text("violationPlace"), text("documentNumber"),
                text("dateDeadlineDiscount"), text("doneDate"),
                List(photos?.length() ?: 0) { photos!!.getString(it) })
        }
    }
}
