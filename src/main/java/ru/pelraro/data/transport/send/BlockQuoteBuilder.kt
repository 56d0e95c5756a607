/*
 * Builds the optional quoted block for an outgoing message. buildBlockQuote runs its checks in
 * order and returns null at the first one that fails. The checks are feature support for the
 * profile login, body size, a non-stub HTML factory, a non-empty message id and the placeholder
 * appearing in the rendered HTML. If all pass, it renders the HTML body with a placeholder as the
 * quoted text and pairs it with a JSON object that names the quoted message id.
 */
package ru.pelraro.data.transport.send

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.Callable
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.LinkedMessageParams
import ru.pelraro.logic.content.SendMessageParams
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory
import ru.pelraro.utils.Locator

internal class BlockQuoteBuilder(
    private val mContext: Context,
    private val mProfile: MailboxProfile,
    private val mParameters: SendMessageParams
) : Callable<BlockQuoteContainer?> {

    /**
     * Delegates so the builder can be submitted to an executor; any exception thrown by
     * buildBlockQuote propagates out of call.
     */
    override fun call(): BlockQuoteContainer? = buildBlockQuote()

    @Throws(Exception::class)
    fun buildBlockQuote(): BlockQuoteContainer? {
        val isEnabled = CommonDataManager
            .from(mContext)
            .isFeatureSupported(mProfile.getLogin(), ContentFeature.BLOCK_QUOTE, mContext)
        if (!isEnabled) {
            return null
        }

        // Блок цитирования строится только для писем, тело которых не меньше лимита
        if (isBodyWithinLimit(mContext, mParameters)) {
            return null
        }

        // HtmlBodyFactory.get maps the parameter's factory key to a factory; a STUB result ends
        // the build with null.
        val factory: HtmlBodyFactory = HtmlBodyFactory.get(mParameters.htmlBodyFactory)
        if (factory == HtmlBodyFactory.STUB) {
            return null
        }

        // The same id is passed into the rendered HTML and written into the JSON.
        if (TextUtils.isEmpty(mParameters.sendingModeMessageId)) {
            return null
        }

        val htmlBlockQuote = renderHtmlBody(factory)
        // The placeholder is handed to the factory inside linkedParams; if the factory did not
        // emit it, the result is treated as having no quote.
        if (!htmlBlockQuote.contains(BLOCKQUOTE_PLACEHOLDER)) {
            return null
        }

        val blockQuote = buildMessageIdJson(mParameters.sendingModeMessageId)
        return BlockQuoteContainer(blockQuote, htmlBlockQuote)
    }
    private fun renderHtmlBody(bodyFactory: HtmlBodyFactory): String {
        val resources: Resources = mContext.resources
        val locale: Locale = resources.configuration.locale
        val linkedParams = LinkedMessageParams(
            mParameters.linkedFromFull,
            mParameters.linkedFrom,
            mParameters.linkedTo,
            mParameters.linkedCc,
            mParameters.linkedBcc,
            mParameters.linkedSubject,
            mParameters.sendingModeMessageId,
            BLOCKQUOTE_PLACEHOLDER,
            mParameters.messageBodyPlain,
            mParameters.linkedDate,
            mParameters.isHasInlineAttaches
        )
        val attachMetadata = HtmlBodyFactory.AttachmentsMetadata.of(mParameters.linkedAttachMetadata)
        return bodyFactory.getBodyHtml(
            mContext,
            HtmlBodyFactory.BodyText.of(mParameters.messageBodyPlain),
            mParameters.login,
            locale,
            linkedParams,
            attachMetadata,
            true
        )
    }

    /**
     * Returns null when JSONObject rejects the value, so the container may hold a null blockQuote
     * next to valid HTML.
     */
    private fun buildMessageIdJson(messageId: String): String? {
        val json = JSONObject()
        try {
            json.put(MSG_ID, messageId)
        } catch (e: JSONException) {
            return null
        }
        return json.toString()
    }

    private fun isBodyWithinLimit(context: Context, parameters: SendMessageParams): Boolean {
        val repo = Locator.from(context).locate(ConfigurationRepository::class.java)
        // Multiplying by 1024L keeps the product a Long. A limit of 100 gives 102400 bytes. A
        // limit of 0 or below makes this return false for every body, so the size check never
        // stops the build.
        val maxBodySize = repo.configuration.blockQuoteBodySizeLimitKb * 1024L

        val messageBodyHtml = parameters.messageBodyHtml
        // Size is counted in UTF-8 bytes, so Cyrillic text costs two bytes per character: 60000
        // such characters give 120000 bytes.
        val messageBody = messageBodyHtml.toByteArray(Charset.forName("UTF-8"))
        return messageBody.size < maxBodySize
    }

    companion object {
        private const val BLOCKQUOTE_PLACEHOLDER = "__BODY_HTML_PLACEHOLDER__"
        private const val MSG_ID = "message_id"
    }
}
