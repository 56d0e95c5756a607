/*
 * Each plate carries the exact name the configuration uses; from matches it case-sensitively and
 * returns null for a name that no plate has.
 */
package ru.pelraro.logic.content

/** The payment plates that a letter can show, under their names in the configuration. */
enum class PayFromLetterPlate(val configName: String) {
    RECEIPT_VIEW("receipt_view"),
    FINES_VIEW("fines_view"),
    MOBILES_PAYMENT_VIEW("mobiles_payment_view"),
    ABANDONED_CART_VIEW("abandoned_cart_view");

    companion object {
        @JvmStatic
        fun from(configName: String): PayFromLetterPlate? = values().firstOrNull { it.configName == configName }
    }
}
