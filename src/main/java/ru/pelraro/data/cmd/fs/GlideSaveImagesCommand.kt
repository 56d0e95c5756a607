/*
 * Starts image preloading through ImagePreloader for two URL lists, plain images and images that
 * need authorization, together with an optional account, on the IPC executor. The result is
 * reported only to the log through LoadingListener.
 */
package ru.pelraro.data.cmd.fs

import android.accounts.Account
import android.content.Context
import android.support.annotation.Keep
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.ui.fragments.mailbox.ImagePreloader
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "GlideSaveImagesCommand", logLevel = Level.D)
class GlideSaveImagesCommand(
        private val context: Context,
        private val imageUrls: List<String>,
        private val imageUrlsRequiredAuth: List<String>,
        private val account: Account?
) : BaseMailCommand<Any?, CommandStatus<*>>(null) {
    /**
     * One listener is created per command. Its callbacks only log, so nothing here reacts to the
     * preload outcome.
     */
    private val listener = LoadingListener()

    @Keep
    private fun getAccount(): String? {
        return CommonDataManager.from(context).mailboxContext.profile.login
    }

    /**
     * The counts of both lists are logged before preloading. Empty lists are passed on unchanged
     * as empty arrays.
     */
    protected fun doExecute(executorSelector: Command): CommandStatus<Unit> {
        LOG.d("Caching images using Glide started!")
        LOG.d("Ordinary images count: ${imageUrls.size}")
        LOG.d("Images required auth count: ${imageUrlsRequiredAuth.size}")
        val preloader = ImagePreloader(context)
        preloader.setListener(listener)
        // Both lists are converted to arrays and handed over in a single call. A null account is
        // passed on as is.
        preloader.preloadAuthorized(imageUrls.toTypedArray(), imageUrlsRequiredAuth.toTypedArray(), account)
        // OK is returned regardless of how the preload ends, so this status does not show whether
        // any image was cached.
        return CommandStatus.OK()
    }

    override fun onExecute(executorSelector: Command) = doExecute(executorSelector)

    protected override fun selectCodeExecutor(executorSelector: Command) = executorSelector.getSingleCommandExecutor("IPC")

    /**
     * This is a static nested class with no reference to the command, and each callback writes one
     * log line.
     */
    private class LoadingListener : ImagePreloader.PreloadListener {
        override fun onSuccess() {
            LOG.d("Loading images has completed successfully!")
        }

        override fun onFailure() {
            LOG.e("Loading images has failed!")
        }
    }

    companion object {
        private val LOG = Log.getLog(GlideSaveImagesCommand::class.java)
    }
}
