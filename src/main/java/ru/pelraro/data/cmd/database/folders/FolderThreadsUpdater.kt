/*
 * Callers feed each folder's move response to addResponse and skip the failed ones, so moves of 3
 * and 2 threads plus one error give 5.
 */
package ru.pelraro.data.cmd.database.folders

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler

/**
 * Sums up the answers of the thread moves of several folders: moveResult is the count of threads
 * moved by the moves that succeeded.
 */
class FolderThreadsUpdater(context: Context) {

    var moveResult = 0
        private set

    fun addResponse(response: AsyncDbHandler.CommonResponse<*, *>) {
        if (!response.hasError()) {
            moveResult += response.count
        }
    }
}
