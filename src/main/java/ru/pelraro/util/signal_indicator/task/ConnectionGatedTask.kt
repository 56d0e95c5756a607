/*
 * Holds one Callable with the lowest ConnectionQuality it accepts and an optional ConnectionType;
 * execute checks the library's current measured bandwidth quality, then the connection type,
 * before calling the task.
 */
package ru.pelraro.util.signal_indicator.task

import android.content.Context
import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import java.util.concurrent.Callable
import ru.pelraro.util.connection_class.ConnectionType

/**
 * A task that runs only on a good enough link: with the connection it requires, and once the
 * measured connection quality reaches the task's own (an unmeasured link reaches none). Otherwise
 * it gives null.
 */
class ConnectionGatedTask<T>(private val context: Context) {

    private var task: Callable<out T?>? = null
    private var quality = ConnectionQuality.UNKNOWN
    private var connectionType: ConnectionType? = null

    fun addTask(task: Callable<out T?>, quality: ConnectionQuality) = apply {
        this.task = task
        this.quality = quality
    }

    /**
     * Same as addTask with the arguments swapped; a second add replaces both the task and the
     * quality.
     */
    fun add(quality: ConnectionQuality, task: Callable<out T?>) = addTask(task, quality)

    fun requireConnection(connectionType: ConnectionType) = apply { this.connectionType = connectionType }

    fun build() = this

    fun execute(): T? {
        val measured = ConnectionClassManager.getInstance().currentBandwidthQuality
        // Qualities compare by the library enum's declaration order. With no connectionType the
        // test is null == false, which is false, so only the quality decides; with no task the
        // result is null too.
        if (measured == ConnectionQuality.UNKNOWN || measured < quality
                || connectionType?.isAvailable(context) == false) {
            return null
        }
        return task?.call()
    }
}
