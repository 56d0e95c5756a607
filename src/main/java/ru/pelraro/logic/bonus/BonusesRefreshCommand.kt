/*
 * Runs as a chain of child commands in which each result decides what to queue next. The server
 * request comes first. On success, its raw JSON text is kept in a field and written to the cache
 * file. On failure, and only with useCache, the cache file is read instead. The result starts as
 * null and is replaced with parsed offers only after a save or a cache read succeeds. So a fetch
 * whose save fails still ends in null, and so does a failed fetch without useCache.
 */
package ru.pelraro.logic.bonus

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import ru.pelraro.data.cmd.fs.BonusReadFromCacheCommand
import ru.pelraro.data.cmd.fs.BonusSaveToCacheCommand
import ru.pelraro.data.cmd.server.BonusRequestCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.Partner
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.bonus.model.Shop

/**
 * Fetches the offers of the bonus program for the account and saves them to its cache file. The
 * result is the offers, or null when they were not fetched and saved; with useCache, the offers
 * saved before stand in when the fetch fails.
 */
class BonusesRefreshCommand(context: Context, mailboxContext: MailboxContext, private val useCache: Boolean) : MailboxCommand() {

    /**
     * Fixed at construction from the account's login, so the save and the read always work on the
     * same file.
     */
    private val bonusFile = BonusStorage.from(context).getBonusFile(mailboxContext.profile.login)
    private var offers: String? = null

    init {
        setResult(null)
        addCommand(BonusRequestCommand(context, mailboxContext))
    }

    override fun <R : Any?> onExecuteCommand(command: BaseMailCommand<*, R>, selector: Command): R {
        val result = super.onExecuteCommand(command, selector)
        when (command) {
            is BonusRequestCommand -> if (result is CommandStatus.OK<*>) {
                // Kept for the save step, whose own result carries no offers. It is parsed only
                // after that save succeeds.
                offers = result.data as String
                addCommand(BonusSaveToCacheCommand(bonusFile, offers!!))
            } else if (useCache) {
                // Only on a failed fetch. A successful fetch never falls back to the cache.
                addCommand(BonusReadFromCacheCommand(bonusFile))
            }
            is BonusSaveToCacheCommand -> if (result is CommandStatus.OK<*>) setResult(parse(offers!!))
            is BonusReadFromCacheCommand -> if (result is CommandStatus.OK<*>) setResult(parse(result.data as String))
        }
        return result
    }

    /**
     * The offers as the rewards API gives them: each with its partner (name, logo, shops), its
     * discount in percent with its texts, cover photo and dates (yyyy-MM-dd), and its promo code.
     */
    private fun parse(offers: String): List<Bonus> {
        // The ROOT locale keeps date parsing independent of the device language.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val array = JSONArray(offers)
        // Order follows the server's array. An empty array gives an empty list, not null.
        return (0 until array.length()).map { i ->
            val offer = array.getJSONObject(i)
            val partner = offer.getJSONObject("partner")
            // An offer with no shops array gets a partner with no shops. Missing optional texts
            // become empty strings through optString.
            val shops = partner.optJSONArray("shops") ?: JSONArray()
            val code = offer.getJSONObject("promo_code")
            // The partner's name, the discount, both dates and all three promo code fields are
            // required. If any is missing, getString, getInt or getLong throws a JSONException,
            // and a badly formed date makes parse throw.
            Bonus(Partner(partner.getString("name"), partner.optString("logo"), (0 until shops.length()).map { shop(shops.getJSONObject(it)) }),
                    offer.getInt("discount"), offer.optString("discount_description"), offer.optString("action_description"),
                    offer.optString("cover_photo"), dateFormat.parse(offer.getString("start_date")), dateFormat.parse(offer.getString("end_date")),
                    PromoCode(code.getLong("id"), code.getString("code"), code.getString("barcode")))
        }
    }

    private fun shop(shop: JSONObject) = Shop(shop.getString("short_address"), shop.optString("long_address"), shop.optString("hours"))
}
