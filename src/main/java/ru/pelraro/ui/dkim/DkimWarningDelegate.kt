/*
 * Decides from configuration whether a message's DKIM result calls for an unverified-sender
 * banner, and builds that banner. The banner is inserted at the top of a container, with an
 * optional "read more" link to a configured URL. hasWarningView lets a caller check for an
 * existing banner before calling inflateWarningView again.
 */
package ru.pelraro.ui.dkim

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.logic.chrometabs.ChromeTabsLauncher
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "DkimDelegate")
class DkimWarningDelegate(private val context: Context, private val config: Configuration) {

    /**
     * FAIL_ONLY warns only when dkim is FAIL. NOT_PASS warns for any non-null value other than
     * PASS. A null result, or any other configured mode, gives false.
     */
    fun shouldShowWarning(dkim: MailMessageContent.Dkim?): Boolean {
        val showOnFail = config.getDkimWarning() == Configuration.DKIMWarning.FAIL_ONLY && dkim == MailMessageContent.Dkim.FAIL &&
                dkim == MailMessageContent.Dkim.FAIL
        val showOnNotPass = config.getDkimWarning() == Configuration.DKIMWarning.NOT_PASS && dkim != null && dkim != MailMessageContent.Dkim.PASS
        return showOnFail || showOnNotPass
    }

    /**
     * Inflated without attaching, then added at index 0 so the banner sits above the container's
     * existing children.
     */
    fun inflateWarningView(layoutInflater: LayoutInflater, containerView: ViewGroup) {
        val view = layoutInflater.inflate(R.layout.notice_header, containerView, false) as ViewGroup
        val textView: TextView = view.findViewById(R.id.warning_message)
        // LinkMovementMethod is what routes taps to the ClickableSpan in the text.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(buildWarningText(), TextView.BufferType.SPANNABLE)
        containerView.addView(view, 0)
    }

    /**
     * Finds a warning_message view anywhere under the container, including one added by
     * inflateWarningView.
     */
    fun hasWarningView(containerView: ViewGroup): Boolean {
        return containerView.findViewById<View>(R.id.warning_message) != null
    }

    /**
     * Appends the link, after two spaces, only when the more-info URL is non-empty. Otherwise only
     * the plain warning string is returned.
     */
    private fun buildWarningText(): CharSequence {
        val warningMessage = context.getString(R.string.unverified_sender_warning)
        if (!TextUtils.isEmpty(config.getDkimMoreInfoUrl())) {
            val readMore = context.getString(R.string.read_more)
            val readMoreSpan = SpannableString(readMore)
            readMoreSpan.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.dkim_hyperlink)),
                    0, readMore.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            readMoreSpan.setSpan(LearnMoreSpan(), 0, readMore.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return TextUtils.concat(warningMessage, "  ", readMoreSpan)
        }
        return warningMessage
    }

    private inner class LearnMoreSpan : ClickableSpan() {
        override fun onClick(v: View) {
            log.d("There was a click on the link to learn more about dkim")
            ChromeTabsLauncher.forUrl(config.getDkimMoreInfoUrl()).launch(context)
        }

        /**
         * Does not call super, so the default link color and underline are skipped, and the
         * ForegroundColorSpan color shows without an underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    companion object {
        private val log = Log.getLog(DkimWarningDelegate::class.java)
    }
}
