/*
 * Checks that every condition in a list holds for a mail view. Each condition's variable name is
 * looked up among the providers, and the first resolved variable is tested with a ConditionVisitor
 * built from the condition's value and clause.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import ru.pelraro.logic.markdown.Condition
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.ui.fragments.adapter.ConditionVisitor

class ConditionEvaluator(mailView: PromoManager.MailView) {
    private val variableProviders: Array<MerchantIdVariableProvider>

    init {
        variableProviders = arrayOf(MerchantIdVariableProvider(mailView))
    }

    /**
     * An empty list gives true. Any condition whose variable no provider resolves makes the whole
     * result false.
     */
    fun matchesAll(conditions: List<Condition>) = conditions.all { matches(it) }

    private fun matches(condition: Condition): Boolean {
        val variable = findVariable(condition)
        if (variable != null) {
            return variable.accept(ConditionVisitor(condition.value, condition.clause)) as Boolean
        }
        return false
    }

    private fun findVariable(condition: Condition): Variable? {
        for (provider in variableProviders) {
            val v = provider.resolveVariable(condition.variable)
            if (v != null) {
                return v
            }
        }
        return null
    }
}
