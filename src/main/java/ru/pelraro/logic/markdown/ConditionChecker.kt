/*
 * Checks conditions by resolving a variable name through the VariableResolver and passing the
 * comparison value and clause to a ConditionVisitor. evaluate and evaluateAll take Condition
 * objects. check serves the expression evaluator with raw strings and maps the clause text first.
 * All three paths end in evaluateVariable.
 */
package ru.pelraro.logic.markdown

import android.content.Context
import ru.pelraro.logic.markdown.account.VariableResolver
import ru.pelraro.logic.markdown.expression.ExpressionEvaluator.ConditionResolver
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.logic.markdown.variable.VariableFormatException
import ru.pelraro.ui.fragments.adapter.ConditionVisitor
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "ConditionChecker", logLevel = Level.D)
internal class ConditionChecker(context: Context) : ConditionResolver {
    companion object {
        private val LOG = Log.getLog(ConditionChecker::class.java)
    }

    /**
     * Looked up once per instance, and all three entry points share it.
     */
    private val variableResolver = Locator.from(context).locate(VariableResolver::class.java)

    fun evaluate(condition: Condition): Boolean {
        val variable = variableResolver.resolveVariable(condition.variable)
        return evaluateVariable(variable, condition.value, condition.clause)
    }

    /**
     * all stops at the first false condition, and an empty iterable gives true.
     */
    fun evaluateAll(conditions: Iterable<Condition>) = conditions
            .all {
                val variable = variableResolver.resolveVariable(it.variable)
                evaluateVariable(variable, it.value, it.clause)
            }

    override fun check(v1: String, clause: String, v2: String): Boolean {
        val variable = variableResolver.resolveVariable(v1)
        return evaluateVariable(variable, v2, Condition.mapClause(clause))
    }

    /**
     * A variable that cannot be resolved gives false without calling the visitor, and a
     * VariableFormatException is logged and also read as false.
     */
    private fun evaluateVariable(variable: Variable?, value: String, clause: Condition.Clause) = try {
        variable?.accept(ConditionVisitor(value, clause)) ?: false
    } catch (e: VariableFormatException) {
        LOG.e("Unable to resolve condition", e)
        false
    }
}
