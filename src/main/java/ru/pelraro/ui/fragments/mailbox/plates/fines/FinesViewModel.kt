/*
 * Holds the data for one fine on the plate, assembled with the nested Builder. The Builder starts
 * from defaults: false flags, null optional texts, the EXTENDED skin and the DEFAULT payment
 * status. Each setter returns the same builder for chaining, and build copies the current values
 * into a new immutable model, so one builder can produce several models as setters change.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.MailPaymentsMeta

data class FinesViewModel(
	val withDiscount: Boolean,
	val amount: String,
	val amountWithDiscount: String?,
	val documentNumber: String?,
	val description: String?,
	val violationPlace: String?,
	val discountDeadline: String?,
	val showPhotosEnabled: Boolean,
	val skin: Configuration.GibddPlateSkin,
	val paymentStatus: MailPaymentsMeta.Status,
	val hasPaymentReceipt: Boolean,
	val showExpanded: Boolean
) {
	companion object {
		class Builder {
			private var withDiscount: Boolean = false
			/**
			 * amount is the only non-null text field, so its default is an empty string rather
			 * than null, and build without setAmount keeps it.
			 */
			private var amount: String = ""
			private var amountWithDiscount: String? = null
			private var documentNumber: String? = null
			private var description: String? = null
			private var violationPlace: String? = null
			private var discountDeadline: String? = null
			private var showPhotosEnabled: Boolean = false
			private var skin: Configuration.GibddPlateSkin = Configuration.GibddPlateSkin.EXTENDED
			private var paymentStatus: MailPaymentsMeta.Status = MailPaymentsMeta.Status.DEFAULT
			private var hasPaymentReceipt: Boolean = false
			private var showExpanded: Boolean = false

			fun setWithDiscount(withDiscount: Boolean) = apply {
				this.withDiscount = withDiscount
			}

			fun setAmount(amount: String) = apply {
				this.amount = amount
			}

			fun setAmountWithDiscount(amountWithDiscount: String?) = apply {
				this.amountWithDiscount = amountWithDiscount
			}

			fun setDocumentNumber(documentNumber: String?) = apply {
				this.documentNumber = documentNumber
			}

			fun setDescription(description: String?) = apply {
				this.description = description
			}

			fun setViolationPlace(violationPlace: String?) = apply {
				this.violationPlace = violationPlace
			}

			/**
			 * Unlike the other optional texts this setter takes a non-null String, so the deadline
			 * stays null only when the setter is never called.
			 */
			fun setDiscountDeadline(discountDeadline: String) = apply {
				this.discountDeadline = discountDeadline
			}

			fun setShowPhotosEnabled(showPhotosEnabled: Boolean) = apply {
				this.showPhotosEnabled = showPhotosEnabled
			}

			fun setSkin(skin: Configuration.GibddPlateSkin) = apply {
				this.skin = skin
			}

			fun setPaymentStatus(status: MailPaymentsMeta.Status) = apply {
				this.paymentStatus = status
			}

			fun setHasPaymentReceipt(hasPaymentReceipt: Boolean) = apply {
				this.hasPaymentReceipt = hasPaymentReceipt
			}

			fun setShowExpanded(showExpanded: Boolean) = apply {
				this.showExpanded = showExpanded
			}

			/**
			 * Arguments go positionally in constructor order; several neighbours are Strings or
			 * Booleans, so adding or reordering a property must be mirrored here or values land in
			 * the wrong field without a compile error.
			 */
			fun build() = FinesViewModel(withDiscount, amount, amountWithDiscount, documentNumber, description,
				violationPlace, discountDeadline, showPhotosEnabled, skin, paymentStatus,
				hasPaymentReceipt, showExpanded)
		}
	}
}
