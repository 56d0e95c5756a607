/*
 * Parses the authorization services XML once, at construction, into LogoItem entries, and picks a
 * theme for typed login text by matching against those entries.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import com.my.mail.R
import ru.pelraro.auth.AuthAccount
import ru.pelraro.auth.ServicesXmlParser

class LogoItemsProvider(private val context: Context) {

    val logoItems: List<LogoItem>
        get() = items

    private val items: List<LogoItem>

    init {
        val parser = ServicesXmlParser(context)
        val services = parser.parse(R.xml.leeloo_authorization_services)
        items = services.map { mailServiceResources ->
            val stableDomains = context.resources.getStringArray(mailServiceResources.additionalStableDomains)
            val stableDomainsList = stableDomains.asList()
            // A logoResourceId of -1 marks an entry without a logo, and that entry gets the
            // other-mail label instead of empty text.
            if (mailServiceResources.logoResourceId != -1) {
                LogoItem(mailServiceResources.theme, mailServiceResources.defaultDomain, mailServiceResources.logoResourceId, stableDomainsList)
            } else {
                LogoItem(mailServiceResources.theme,
                        mailServiceResources.defaultDomain,
                        mailServiceResources.logoResourceId,
                        stableDomainsList,
                        context.getString(R.string.leeloo_other_mail))
            }

        }
    }

    fun findThemeForLogin(login: String): AuthAccount {
        // The first match in list order wins: either an exact stableDomains entry, or a service
        // found anywhere in the login. The blank check matters because every string contains an
        // empty one.
        return items.firstOrNull { it.stableDomains.contains(login) || (!it.service.isBlank() && login.contains(it.service)) }?.theme
                ?: AuthAccount.DEFAULT
    }
}
