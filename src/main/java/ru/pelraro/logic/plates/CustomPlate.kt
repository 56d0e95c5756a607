/*
 * Decides whether a custom plate is shown by running its text and optional avatar email through
 * the located MarkdownCompiler. The formatted results are written back onto the CustomPlateInfo as
 * a side effect. The plate is visible only when both steps succeed. A ParseException or
 * PrepareEntityException in either step is logged and counts as failure, and events are ignored.
 */
package ru.pelraro.logic.plates

import android.content.Context
import ru.pelraro.logic.markdown.MarkdownCompiler
import ru.pelraro.logic.markdown.ParseException
import ru.pelraro.logic.markdown.entity.PrepareEntityException
import ru.pelraro.ui.presentation.EventsAcceptor
import ru.pelraro.util.log.Log
import ru.pelraro.utils.Locator

class CustomPlate(private val customPlateInfo: CustomPlateInfo) : PlateRule {

    override fun isVisible(context: Context): Boolean {
        val markdownCompiler = Locator.from(context).locate(MarkdownCompiler::class.java)
        // Both results are computed before they are combined, so the avatar is still formatted
        // even when the text step has already returned false.
        val isTextFormatted = formatText(markdownCompiler, customPlateInfo)
        val isAvatarFormatted = formatAvatar(markdownCompiler, customPlateInfo)
        return isTextFormatted && isAvatarFormatted
    }

    private fun formatText(
            markdownCompiler: MarkdownCompiler, customPlateInfo: CustomPlateInfo) = runSafely {
        // A null text yields false, so a plate without text is never visible.
        customPlateInfo.text?.run {
            formattedText = markdownCompiler.format(text)
            true
        } ?: false
    }

    private fun formatAvatar(
            markdownCompiler: MarkdownCompiler, customPlateInfo: CustomPlateInfo) = runSafely {
        // The avatar email is optional: when it is null nothing is formatted and the step still
        // reports success.
        customPlateInfo.rawAvatarEmail?.let {
            customPlateInfo.setFormattedAvatarEmail(markdownCompiler.format(it))
        }
        true
    }

    /**
     * Only the two markdown exceptions are turned into false; any other exception propagates out
     * of isVisible.
     */
    private fun runSafely(block: () -> Boolean): Boolean {
        return try {
            block()
        } catch (e: ParseException) {
            LOG.e("Unable to parse", e)
            false
        } catch (e: PrepareEntityException) {
            LOG.e("Unable to parse", e)
            false
        }
    }

    override fun onEvent(event: EventsAcceptor.Event) {}

    companion object {
        private val LOG = Log.getLog(CustomPlate::class.java)
    }
}
