/*
 * Turns each push kind into a job and schedules it on the app's JobScheduler, found through
 * Locator.
 */
package ru.pelraro.util.push

import android.content.Context
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import ru.pelraro.util.scheduling.Job
import ru.pelraro.util.scheduling.JobParams
import ru.pelraro.util.scheduling.JobScheduler
import ru.pelraro.utils.Locator

/** The app's handling of pushes: each one's work is scheduled as a job of the app's [JobScheduler]. */
class PushMessageHandler(private val context: Context) : PushMessageVisitor {

    override fun visit(message: UpdatePaymentMetaPushMessage): Future<Void> = schedule(with(message) {
        UpdatePaymentMetaJob(account, messageId, threadId, folderId, metaType, index, updatedFieldsJson)
    })

    /**
     * The FutureTask is run at once on the calling thread, so the returned future is already done;
     * an exception from scheduling is held in it instead of being thrown.
     */
    private fun schedule(job: Job): Future<Void> = FutureTask<Void>({
        Locator.locate(context, JobScheduler::class.java).schedule(JobParams.Builder(job).build())
    }, null).also { it.run() }
}
