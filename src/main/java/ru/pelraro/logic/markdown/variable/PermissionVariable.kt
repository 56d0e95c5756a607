/*
 * Resolves names of the form pathFor(permission) to a BooleanVariable that tells whether that
 * permission is granted right now; an unknown or null name gives null. The path uses the enum
 * constant's name, while the check uses getName().
 */
package ru.pelraro.logic.markdown.variable

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import ru.pelraro.logic.content.Permission
import ru.pelraro.logic.markdown.account.VariableResolver

/**
 * Whether the app holds a runtime permission: "/permissions/READ_CONTACTS" and so on.
 */
class PermissionVariable(private val context: Context) : VariableResolver {

    override fun resolveVariable(name: String?): Variable? =
            Permission.values().firstOrNull { pathFor(it) == name }?.let {
                BooleanVariable(ContextCompat.checkSelfPermission(context, it.getName()) == PackageManager.PERMISSION_GRANTED)
            }

    companion object {
        @JvmStatic
        fun pathFor(permission: Permission) = "/permissions/" + permission.name
    }
}
