/*
 * Builds the application's VariableResolver as a CompositeVariableResolver over one resolver for
 * each account variable, with every variable constructed once, when the factory runs.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.markdown.account.BadKarmaSenderVariable
import ru.pelraro.logic.markdown.account.CompositeVariableResolver
import ru.pelraro.logic.markdown.account.CurrentFolderVariable
import ru.pelraro.logic.markdown.account.CustomFoldersVariable
import ru.pelraro.logic.markdown.account.EnabledFiltersVariable
import ru.pelraro.logic.markdown.account.ExtraEmailsVariable
import ru.pelraro.logic.markdown.account.PassChangeVariable
import ru.pelraro.logic.markdown.account.PhonesVariable
import ru.pelraro.logic.markdown.account.TwoFactorVariable
import ru.pelraro.logic.markdown.account.VariableResolver
import ru.pelraro.logic.markdown.variable.PermissionVariable

/**
 * Supplies the resolver of the account variables that conditions name.
 */
class VariableResolverSetup : ComponentFactory<VariableResolver>(VariableResolver::class.java) {

    override fun create(application: MailApplication): VariableResolver {
        // A single account manager wrapper is shared by the five variables that read account data,
        // while the last four take only the application.
        val accountManager = application.accountManagerWrapper
        // The list passed to the composite is fixed here, so supporting a new variable means
        // constructing it and adding it to this list.
        return CompositeVariableResolver(listOf(
                TwoFactorVariable(application, accountManager),
                EnabledFiltersVariable(application, accountManager),
                ExtraEmailsVariable(application, accountManager),
                PassChangeVariable(application, accountManager),
                PhonesVariable(application, accountManager),
                BadKarmaSenderVariable(application),
                CustomFoldersVariable(application),
                CurrentFolderVariable(application),
                PermissionVariable(application)))
    }
}
