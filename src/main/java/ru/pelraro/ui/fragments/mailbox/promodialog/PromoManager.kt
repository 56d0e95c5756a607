/*
 * Defines the host a promo manager works with: context, view lookup, a fragment manager, whether a
 * promo is needed, and an optional merchant id. from always builds a new DialogPromoManagerImpl.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import android.content.Context
import android.support.annotation.IdRes
import android.support.v4.app.FragmentManager
import android.view.View

interface PromoManager {
    interface MailView {
        val context: Context
        fun findViewById(@IdRes resId: Int): View?
        fun getFragmentManager(): FragmentManager?
        fun needsPromo(): Boolean
        fun getMerchantId(): String?
    }

    fun onViewReady(view: MailView)

    companion object {
        fun from(context: Context): DialogPromoManagerImpl {
            return DialogPromoManagerImpl(context)
        }
    }
}
