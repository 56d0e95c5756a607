/*
 * Builds a TaxiResult for a message by chaining commands. It first checks which taxi apps are
 * accessible, then looks up a stored address for the login and message, and geocodes the
 * destination when none is stored. onExecuteCommand inspects each finished command, adds the next
 * command and updates the result, so the steps follow one another. The accessibility map stays in
 * the result, and an address is set once a cached or geocoded one is found.
 */
package ru.pelraro.logic.sync

import android.content.Context
import org.json.JSONException
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.taxi.Address
import ru.pelraro.data.cmd.database.taxi.GetAddressCommand
import ru.pelraro.data.cmd.database.taxi.SaveAddressCommand
import ru.pelraro.data.cmd.server.AddressGeocodingRequestCommand
import ru.pelraro.logic.content.impl.FolderDataManager
import ru.pelraro.logic.plates.taxi.AppAccessibility
import ru.pelraro.logic.plates.taxi.TaxiResult
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.network.NetworkCommand

class ResolveTaxiAddressCommand(private val mailboxContext: FolderDataManager,
                                private val msgId: String,
                                private val context: Context,
                                private val addressTo: String,
                                private val city: String,
                                packageNames: LinkedHashMap<String, Boolean>) : MailboxCommand()
{
    init
    {
        addCommand(CheckInstalledAppsCommand(context, packageNames))
        // Until the app check finishes, every package reads as NO_PLAY_MARKET and the address is
        // null.
        setResult(TaxiResult(null, packageNames.mapValuesTo(LinkedHashMap<String, AppAccessibility>()) { AppAccessibility.NO_PLAY_MARKET }))
    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(command: BaseMailCommand<*, R>, selector: Command): R
    {
        // The child's own result is returned unchanged; the branches below only decide what runs
        // next.
        val result = super.onExecuteCommand(command, selector)
        when (command)
        {
            is CheckInstalledAppsCommand -> handlePackagesResult(command)
            is GetAddressCommand ->
            {
                // A missing or differently typed response counts as no cached address and leads to
                // geocoding.
                val cachedAddress = (result as? AsyncDbHandler.CommonResponse<*, *>)?.item as Address?
                if (cachedAddress != null)
                {
                    updateResult(cachedAddress)
                } else
                {
                    requestGeocoding()
                }
            }
            is AddressGeocodingRequestCommand -> if (NetworkCommand.statusOK(result))
            {
                handleGeocodingResult(command)
            }
        }

        return result
    }

    private fun requestGeocoding()
    {
        val params = AddressGeocodingRequestCommand.Params(mailboxContext, addressTo, city)
        addCommand(AddressGeocodingRequestCommand(context, params))
    }

    private fun handlePackagesResult(command: CheckInstalledAppsCommand)
    {
        val result = command.result
        setResult(TaxiResult(null, result))
        // The address is looked up only when at least one package is installed or can be reached
        // through the market. Otherwise the chain stops here.
        val isSomeInstalled = command.result.values.any { it != AppAccessibility.NO_PLAY_MARKET }
        if (isSomeInstalled)
        {
            val login = mailboxContext.profile.login
            val params = GetAddressCommand.Params(login, msgId)
            addCommand(GetAddressCommand(context, params))
        }
    }

    private fun handleGeocodingResult(command: AddressGeocodingRequestCommand)
    {
        val value = (command.result as CommandStatus<*>).data as AddressGeocodingRequestCommand.Address
        val latitude = value.latitude
        val longitude = value.longitude
        val login = mailboxContext.profile.login
        // Longitude precedes latitude in this constructor. The geocoded address is both saved and
        // put into the result.
        val address = Address(longitude, latitude, msgId, login)
        addCommand(SaveAddressCommand(context, address))
        updateResult(address)
    }

    private fun updateResult(address: Address)
    {
        val current = result as TaxiResult
        // The copy keeps the accessibility map and sets the address.
        setResult(current.copy(address))
    }
}
