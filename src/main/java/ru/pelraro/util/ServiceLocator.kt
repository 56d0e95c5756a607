package ru.pelraro.util

import android.content.Context
import ru.pelraro.utils.Locator
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Shared services of the app that are not components of their own: the executor of background
 * tasks, which runs one task at a time. Registered in the Locator.
 */
class ServiceLocator {

    val taskExecutor: Executor = Executors.newSingleThreadExecutor()

    companion object {
        @JvmStatic
        fun from(context: Context): ServiceLocator = Locator.locate(context, ServiceLocator::class.java)
    }
}
