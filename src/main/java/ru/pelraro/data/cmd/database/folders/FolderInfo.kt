/*
 * Carries one folder's id, last update time and last server message id.
 */
package ru.pelraro.data.cmd.database.folders

data class FolderInfo(val folderId: Long, val lastUpdateTime: Long, val serverLastMessageId: String)
