/*
 * Resolves only the exact name "/folders/current_folder", to a StringVariable holding the current
 * folder id as text, read afresh on each call; any other name, null included, gives null.
 */
package ru.pelraro.logic.markdown.account

import android.content.Context
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable

/**
 * The id of the folder the user has open: "/folders/current_folder".
 */
class CurrentFolderVariable(private val context: Context) : VariableResolver {

    override fun resolveVariable(name: String?): Variable? =
            if (name == "/folders/current_folder") StringVariable(CommonDataManager.from(context).currentFolderId.toString()) else null
}
