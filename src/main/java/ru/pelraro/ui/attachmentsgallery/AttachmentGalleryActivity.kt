/*
 * Reads an attachment holder from its Intent and asks the HTTP transport for a command that
 * fetches that attachment. It runs the command through the data manager. The observer stores the
 * fetched file in the holder, or null on failure, then shows it and hides the progress either way.
 */
package ru.pelraro.ui.attachmentsgallery

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.data.transport.HttpTransport
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandObserver
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.NetworkCommand
import ru.pelraro.utils.Locator
import java.io.File

/**
 * The attachments of a letter ("visible_attachments"): the attachment is fetched from the server
 * and a picture is shown. The receipt of a bill opens here from its plate.
 */
class AttachmentGalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.attachment_gallery_activity)
        // The extra is required: if it is absent or of another type, the cast throws and the
        // screen does not open.
        val holder = intent.getSerializableExtra("visible_attachments") as AttachPagerAdapter.AttachHolder
        title = holder.attach.name
        findViewById<TextView>(R.id.attachment_gallery_from).text = intent.getStringExtra("from")
        val dataManager = CommonDataManager.from(this)
        val command = Locator.locate(this, HttpTransport::class.java).getAttachCommand(this, dataManager.mailboxContext,
                intent.getLongExtra("folder_id", 0).toString(), intent.getStringExtra("mail_id"), holder.attach, null)
        dataManager.runCommand(command, object : CommandObserver {
            override fun <T> onCommandExecuted(command: BaseMailCommand<*, T>, result: T) {
                // Only a result that passes statusOK is unwrapped, and its data is expected to be
                // the fetched file.
                holder.file = if (NetworkCommand.statusOK(result)) (result as CommandStatus<*>).data as File else null
                show(holder)
            }
        })
    }

    private fun show(holder: AttachPagerAdapter.AttachHolder) {
        findViewById<View>(R.id.attachment_gallery_progress).visibility = View.GONE
        val picture = holder.file?.let { BitmapFactory.decodeFile(it.path) }
        // decodeFile gives null for a file that is no picture, so a fetched non-image ends here
        // too, with the message replacing the sender line.
        if (picture == null) {
            findViewById<TextView>(R.id.attachment_gallery_from).setText(R.string.attachment_gallery_not_shown)
        } else {
            findViewById<ImageView>(R.id.attachment_gallery_image).setImageBitmap(picture)
        }
    }
}
