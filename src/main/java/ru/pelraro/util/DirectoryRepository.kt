package ru.pelraro.util

import android.content.Context
import java.io.File

/**
 * The app's folders on the device.
 */
class DirectoryRepository private constructor(private val context: Context) {

    /** The cache folder for files shared by all accounts; made when missing. */
    val sharedFileCacheDir: File
        get() = File(context.cacheDir, "shared").apply { mkdirs() }

    companion object {
        @JvmStatic
        fun from(context: Context) = DirectoryRepository(context.applicationContext)
    }
}
