/*
 * Compiles a plate's markdown text into HTML in one left-to-right pass: format walks the text,
 * hands each entity path to valueOf, which asks the VariableResolver found through Locator and
 * renders the variable with TextVisitor. Plain text and entity values are HTML-escaped; only the
 * bold tags go in raw, and a StringVariable with a null value renders as an empty string.
 */
package ru.pelraro.logic.markdown

import android.content.Context
import android.text.TextUtils
import ru.pelraro.logic.markdown.account.VariableResolver
import ru.pelraro.logic.markdown.entity.PrepareEntityException
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.ListVariable
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.VariableVisitor
import ru.pelraro.utils.Locator

/**
 * Turns the markdown of a plate's texts into the HTML its views show: an entity `${path}` becomes
 * the value of the app's variable of the path (a list joined with ", "), `**text**` is bold, the
 * rest is text.
 */
class MarkdownCompiler(private val context: Context) {

    /**
     * Throws ParseException for an unclosed entity or bold, and PrepareEntityException for a path
     * that resolves to nothing. Example: "**Folder** ${/folders/current_folder}", with that path
     * resolving to "5", gives "<b>Folder</b> 5".
     */
    @Throws(ParseException::class, PrepareEntityException::class)
    fun format(text: String): String {
        val html = StringBuilder()
        var bold = false
        var i = 0
        while (i < text.length) {
            when {
                // The entity check runs before the bold check, so "**" inside a path stays part of
                // the path. The path ends at the first '}' after it: "${a}b}" takes "a" and leaves
                // "b}" as text.
                text.startsWith("\${", i) -> {
                    val end = text.indexOf('}', i)
                    if (end < 0) throw ParseException("Entity not closed at $i: $text")
                    html.append(TextUtils.htmlEncode(valueOf(text.substring(i + 2, end))))
                    i = end + 1
                }
                text.startsWith("**", i) -> {
                    html.append(if (bold) "</b>" else "<b>")
                    bold = !bold
                    i += 2
                }
                else -> html.append(TextUtils.htmlEncode(text[i++].toString()))
            }
        }
        if (bold) throw ParseException("Emphasis not closed: $text")
        return html.toString()
    }

    private fun valueOf(path: String): String =
            Locator.from(context).locate(VariableResolver::class.java).resolveVariable(path)?.accept(TextVisitor)
                    ?: throw PrepareEntityException("No variable $path")

    private object TextVisitor : VariableVisitor<String> {
        override fun visit(variable: StringVariable) = variable.value ?: ""
        override fun visit(variable: BooleanVariable) = variable.value.toString()
        override fun visit(variable: ListVariable) = variable.value.joinToString(", ")
    }
}
