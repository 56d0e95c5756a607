/*
 * Answers two questions for the drawer: whether the cloud app's launch intent resolves, and which
 * analytics case name fits a UserMailCloudInfo.
 */
package ru.pelraro.logic.content.impl

import android.content.Context
import com.my.mail.R
import ru.pelraro.logic.content.UserMailCloudInfo

/** What the drawer's cloud row shows of the account's cloud, and whether the cloud app is on the device. */
class AppCloudInfoProvider(private val context: Context) {

    /** Whether the cloud app is installed. */
    fun currentAppState(): Boolean =
            context.packageManager.getLaunchIntentForPackage(context.getString(R.string.cloud_package_name)) != null

    /** The case of the row, as the analytics name it: the last look failed, the cloud is full, or neither. */
    fun getViewCaseName(cloudInfo: UserMailCloudInfo): String = when {
        cloudInfo.isLoadFailed -> "error"
        // This is reached only when the load didn't fail; used equal to total counts as full, so 0
        // of 0 bytes gives "full".
        cloudInfo.used >= cloudInfo.total -> "full"
        else -> "usual"
    }
}
