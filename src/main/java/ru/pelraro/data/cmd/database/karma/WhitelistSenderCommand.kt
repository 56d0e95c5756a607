/*
 * Adds a sender to the karma whitelist for one account and then removes that sender's stored
 * delete actions for the same account. The sender string is first parsed down to its email, so
 * both steps use that form. The response carries the rows created plus the rows deleted.
 */
package ru.pelraro.data.cmd.database.karma

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.data.cmd.database.DatabaseCommand
import ru.pelraro.logic.content.ParsedAddress
import ru.pelraro.logic.karma.DeleteActionEntity
import ru.pelraro.logic.karma.KarmaWhitelist

class WhitelistSenderCommand(
    context: Context,
    account: String,
    sender: String
) : DatabaseCommand<WhitelistSenderCommand.Params, KarmaWhitelist, String>(
    context, KarmaWhitelist::class.java, Params(account, sender)) {

    override fun execute(dao: Dao<KarmaWhitelist, String>): CommonResponse<KarmaWhitelist, String> {
        var affectedCount = 0
        // The whitelist row and the delete filter both use this parsed email rather than the raw
        // sender string, so they match the same value.
        val sender = ParsedAddress(params.sender).email
        affectedCount += dao.create(KarmaWhitelist(sender, params.account))
        // A whitelisted sender no longer has pending delete actions for this account
        (getDao(DeleteActionEntity::class.java).deleteBuilder().apply {
            where().eq("sender", sender).and().eq("account", params.account)
        }).delete().let { affectedCount += it }
        // For example, 1 whitelist row plus 3 deleted actions gives a count of 4.
        return CommonResponse(affectedCount)
    }

    data class Params(val account: String, val sender: String)
}
