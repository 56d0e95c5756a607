/*
 * Shows login errors as the layout's error text; hideError sets that text to null, which removes
 * the message.
 */
package ru.pelraro.ui.auth

import android.support.design.widget.TextInputLayout
import ru.pelraro.auth.AuthAction

/** Shows a login error under the input of its layout. */
class InputLayoutValidator(private val inputLayout: TextInputLayout) : AuthAction {

    override fun showError(message: String) {
        inputLayout.error = message
    }

    override fun hideError() {
        inputLayout.error = null
    }
}
