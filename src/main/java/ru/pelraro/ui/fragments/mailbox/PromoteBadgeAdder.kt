/*
 * Marks a configured menu item with a promotional star badge by replacing its title with a span.
 * addPromoteBadge reads the promote item from the configuration and stops when it has no xmlId,
 * when its badge is disabled, or when its badge was already pressed. Otherwise it resolves the
 * xmlId as an id resource name in the app package and restyles the matching menu item, logging a
 * warning when nothing matches.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.PromoStarSpan
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "PromoteBadgeAdder ")
class PromoteBadgeAdder(private val context: Context) {

    private val log = Log.getLog(PromoteBadgeAdder::class.java)

    fun addPromoteBadge(menu: Menu) {
        val configurationRepository = ConfigurationRepository.from(context)
        val promoteItem = configurationRepository.configuration.promoteItem
        if (isBadgeMissing(promoteItem) || isAlreadyPromoted(promoteItem)) {
            return
        }
        // getIdentifier returns 0 for an unknown name, so both a missing resource and a menu
        // lacking that item end at the warning.
        val menuItemId = context.resources
                .getIdentifier(promoteItem.xmlId, "id", context.packageName)
        if (menuItemId != 0) {
            val selectedMenuItem = menu.findItem(menuItemId)
            if (selectedMenuItem != null) {
                setBadgeTitle(selectedMenuItem)
                return
            }
        }
        log.w("No menu item with id $promoteItem")
    }

    private fun isBadgeMissing(promoteItem: Configuration.PromoteItem): Boolean {
        if (TextUtils.isEmpty(promoteItem.xmlId) || !promoteItem.isBadgeEnabled()) {
            log.i("No promo badge")
            return true
        }
        return false
    }

    private fun isAlreadyPromoted(promoteItem: Configuration.PromoteItem): Boolean {
        val promoProgress = PromoteMenuHelper.getPromoProgress(context, promoteItem.xmlId)
        if (promoProgress == PromoteMenuHelper.PromoProgress.BADGE_PRESSED) {
            log.i("$promoteItem was already promoted")
            return true
        }
        return false
    }

    private fun setBadgeTitle(selectedMenuItem: MenuItem) {
        val title = selectedMenuItem.title
        val text = context.getString(R.string.promo_new).toUpperCase()

        val span = SpannableStringBuilder(title)
        // The span covers the whole title and also receives the plain title text and the
        // upper-cased promo label.
        span.setSpan(PromoStarSpan(context, title.toString(), text), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        selectedMenuItem.title = span
    }

}
