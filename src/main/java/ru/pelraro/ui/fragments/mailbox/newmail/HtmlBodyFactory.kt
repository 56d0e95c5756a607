/*
 * Builds one letter's HTML in a fixed order: the encoded text, then, for REPLY and FORWARD, the
 * encoded header, an optional list of attachment names, and the linked letter in a blockquote.
 * Each constant supplies only its header, and STUB supplies none, which leaves out the whole
 * linked part. BodyText and AttachmentsMetadata turn null input into empty values before the body
 * is built. get picks a constant by name.
 */
package ru.pelraro.ui.fragments.mailbox.newmail

import android.content.Context
import android.text.TextUtils
import com.my.mail.R
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import ru.pelraro.logic.content.LinkedMessageParams

/**
 * Makes the HTML body of a letter: its own text and, for a reply or a forward, the letter it was
 * made from under a header, with that letter's HTML as it is.
 */
enum class HtmlBodyFactory {
    /** A letter made from none: its text alone. */
    STUB {
        override fun header(context: Context, date: String, linked: LinkedMessageParams): String? = null
    },
    REPLY {
        override fun header(context: Context, date: String, linked: LinkedMessageParams): String? =
                context.getString(R.string.reply_quote_header, date, linked.fromFull.orEmpty())
    },
    FORWARD {
        override fun header(context: Context, date: String, linked: LinkedMessageParams): String? =
                context.getString(R.string.forward_quote_header, linked.fromFull.orEmpty(), date,
                        linked.subject.orEmpty(), linked.to.orEmpty())
    };

    protected abstract fun header(context: Context, date: String, linked: LinkedMessageParams): String?

    /** The body; withLinkedMessage false leaves the linked letter out. */
    @Suppress("UNUSED_PARAMETER")
    fun getBodyHtml(context: Context, bodyText: BodyText, login: String?, locale: Locale, linked: LinkedMessageParams,
                    attachments: AttachmentsMetadata, withLinkedMessage: Boolean): String {
        val html = StringBuilder("<div>").append(encode(bodyText.text)).append("</div>")
        // The date is formatted for every constant, STUB included; Date(linked.date) reads the
        // value as milliseconds since the epoch.
        val date = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale).format(Date(linked.date))
        val header = header(context, date, linked)
        // A null header (STUB) or withLinkedMessage false leaves only the "<div>text</div>" block.
        if (withLinkedMessage && header != null) {
            html.append("<br><div>").append(encode(header)).append("</div>")
            if (attachments.names.isNotEmpty()) {
                // With names ["a.pdf", "b.jpg"] the string gets "a.pdf, b.jpg", joinToString's
                // default separator.
                html.append("<div>").append(encode(context.getString(R.string.quote_attachments,
                        attachments.names.joinToString()))).append("</div>")
            }
            html.append("<blockquote>").append(linked.bodyHtml.orEmpty()).append("</blockquote>")
        }
        return html.toString()
    }

    class BodyText private constructor(val text: String) {
        companion object {
            @JvmStatic
            fun of(text: String?) = BodyText(text.orEmpty())
        }
    }

    /** The names of the linked letter's attachments, from their JSON [{"name": ...}]. */
    class AttachmentsMetadata private constructor(val names: List<String>) {
        companion object {
            @JvmStatic
            fun of(json: String?): AttachmentsMetadata {
                // Null or "" gives no names. Malformed JSON, or an entry without "name", throws a
                // JSONException.
                val array = if (json.isNullOrEmpty()) JSONArray() else JSONArray(json)
                return AttachmentsMetadata(List(array.length()) { array.getJSONObject(it).getString("name") })
            }
        }
    }

    companion object {
        /** The factory of the name: STUB for none or an unknown one. */
        @JvmStatic
        fun get(name: String?): HtmlBodyFactory = values().firstOrNull { it.name == name } ?: STUB

        /**
         * Special characters are escaped before newlines become breaks, so "a<b\nc" turns into
         * "a&lt;b<br>c".
         */
        private fun encode(text: String) = TextUtils.htmlEncode(text).replace("\n", "<br>")
    }
}
