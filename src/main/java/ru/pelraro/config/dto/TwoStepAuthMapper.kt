/*
 * Copies two-step auth settings from the DTO into Configuration.TwoStepAuth. It also converts the
 * login button position name to its enum value.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.configuration.dto.AuthDto

internal class TwoStepAuthMapper {
    fun mapTwoStepAuth(from: AuthDto.TwoStepAuthDto): Configuration.TwoStepAuth {
        val loginButtonPositionName = from.loginButtonPosition
        // first is used rather than firstOrNull, so a name matching no enum value, even ignoring
        // case, throws NoSuchElementException and no config is produced.
        val loginButtonPosition = Configuration.TwoStepAuth.LoginButtonPosition.values()
            .first { it.name.equals(loginButtonPositionName, ignoreCase = true) }
        val isEnabled: Boolean = from.isEnabled
        val isSkipDomainChooser: Boolean = from.isSkipDomainChooser
        val isImmediateCodeAuthEnabled: Boolean = from.isImmediateCodeAuthEnabled
        val isTwoStepCodeAuthEnabled: Boolean = from.isTwoStepCodeAuthEnabled
        val isUseProviderInfo: Boolean = from.isUseProviderInfo
        val loginUrl = from.loginUrl
        // The constructor order differs from the order the fields are read, with
        // loginButtonPosition passed third, after isSkipDomainChooser.
        return Configuration.TwoStepAuth(
            isEnabled,
            isSkipDomainChooser,
            loginButtonPosition,
            isImmediateCodeAuthEnabled,
            isTwoStepCodeAuthEnabled,
            isUseProviderInfo,
            loginUrl
        )
    }
}
