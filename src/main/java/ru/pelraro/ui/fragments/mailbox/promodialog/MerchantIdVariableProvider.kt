/*
 * Supplies the mail view's merchant id as a string variable for condition evaluation, and answers
 * only for the name merchantId.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import ru.pelraro.logic.markdown.account.VariableResolver
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable

class MerchantIdVariableProvider(private val mailView: PromoManager.MailView) : VariableResolver {
    companion object {
        private const val MERCHANT_ID_VARIABLE_NAME = "merchantId"
    }

    /**
     * Returns null for any other name, including null, and when the view has no merchant id. This
     * makes a condition on that variable fail.
     */
    override fun resolveVariable(name: String?): Variable? {
        if (name == MERCHANT_ID_VARIABLE_NAME) {
            val merchantId = mailView.getMerchantId()
            if (merchantId != null) {
                return StringVariable(merchantId)
            }
        }
        return null
    }
}
