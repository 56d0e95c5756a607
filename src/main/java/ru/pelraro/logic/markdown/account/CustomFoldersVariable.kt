/*
 * Reports as a boolean variable whether the cached folder list has any non-system folder.
 */
package ru.pelraro.logic.markdown.account

import android.content.Context
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable
import java.util.regex.Matcher

class CustomFoldersVariable(context: Context) : AccountVariable("/profile/has_custom_folders", context) {

    override fun resolveVariable(matcher: Matcher): Variable {
        account?.let {
            val folderList = CommonDataManager.from(context).cache.foldersCache.getFolders()
            // Any single non-system folder is enough for true, and an empty folder list gives
            // false rather than "undefined".
            val hasCustomFolders = folderList.any { folder -> !folder.isSystem()}
            return BooleanVariable(hasCustomFolders)
        }
        // Reached only when there is no current account, because the let block returns otherwise.
        return StringVariable("undefined")
    }
}
