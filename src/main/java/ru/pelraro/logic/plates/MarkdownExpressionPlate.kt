/*
 * Shows a plate when a condition expression evaluates to true. The expression is parsed once at
 * construction into a Node tree and checked on each call against a ConditionChecker built from the
 * context. If parsing throws any exception, the error is logged and the rule stays null, which
 * keeps the plate hidden for the object's lifetime. Events are ignored.
 */
package ru.pelraro.logic.plates

import android.content.Context
import ru.pelraro.logic.markdown.ConditionChecker
import ru.pelraro.logic.markdown.expression.ExpressionEvaluator
import ru.pelraro.logic.markdown.expression.ExpressionParser
import ru.pelraro.logic.markdown.expression.Lexer
import ru.pelraro.logic.markdown.expression.Node
import ru.pelraro.ui.presentation.EventsAcceptor
import ru.pelraro.util.log.Log

class MarkdownExpressionPlate(private val expression: String) : PlateRule {

    /**
     * Null whenever parsing failed; isVisible then always returns false.
     */
    private var rule: Node? = null

    init {
        try {
            rule = ExpressionParser(Lexer(expression)).parse()
        } catch (e: Exception) {
            Log.getLog(this).e("Failed to parse expression", e)
        }
    }

    override fun isVisible(context: Context): Boolean {
        // A new ConditionChecker and ExpressionEvaluator are built on every call; only the parsed
        // tree is kept.
        return rule?.let { rule ->
            ConditionChecker(context)
                .let { ::ExpressionEvaluator.invoke(it) }
                .run { evaluate(rule) }
        } ?: false
    }

    override fun onEvent(event: EventsAcceptor.Event?) {}
}
