/*
 * Picks from the configuration's plates the first whose location matches and whose rules all
 * report visible, binds it to the view and sends it an impression event. The chosen plate is kept,
 * so hide and background image loads can tell whether it is still current. Button models are built
 * per plate from its pending actions, with labels from the custom info or string resources. A
 * click reports the action to the listener and then dismisses the plate, which reruns show.
 */
package ru.pelraro.ui.presentation

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.bumptech.glide.Glide
import com.my.mail.R
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.imageloader.AvatarLoader
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.ui.fragments.adapter.PlatePendingAction
import ru.pelraro.utils.Locator

/**
 * Shows in its view the first plate of the configuration at its location whose rules all hold, and
 * counts its impression. An action of the plate goes to the listener and then dismisses the plate;
 * a plate's picture is loaded after it shows.
 */
class PlatesPresenter(private val context: Context,
                      private val listener: Plate.PlateListener,
                      private val location: Plate.Location) : PlateHandler {

    /**
     * lateinit: calling show or hide before setView throws.
     */
    private lateinit var view: PlatePresenter.PlateView
    /**
     * The plate currently bound, or null. It is compared by identity when a loaded image arrives.
     */
    private var plate: Plate? = null

    fun setView(view: PlatePresenter.PlateView) {
        this.view = view
    }

    override fun getContext() = context

    override fun show() {
        // The rules are evaluated on every call, so refresh can pick a different plate. all() is
        // true for a plate with no rules.
        val plate = ConfigurationRepository.from(context).configuration.plates
                .firstOrNull { it.location == location && it.items.all { rule -> rule.isVisible(context) } }
        this.plate = plate
        if (plate == null) {
            // With no match, the view is cleared rather than left showing an earlier plate.
            view.unbind()
            return
        }
        (plate as? ConfiguredPlate)?.setPresenter(this)
        // The model is first bound with no picture, so the icon falls back to the plate's drawable
        // resource until loadImage sends an update.
        val model = Model(plate, null)
        view.bind(model)
        // An impression is sent on every show, including each refresh that picks a plate again.
        plate.onEvent(EventsAcceptor.Event.IMPRESSION)
        loadImage(plate, model)
    }

    override fun hide() {
        plate = null
        view.unbind()
    }

    /** The plates here have no menu of more actions. */
    override fun onMoreClicked() {}

    override fun onDismiss() {
        plate?.dismiss()
    }

    override fun refresh() = show()

    private fun loadImage(plate: Plate, model: Model) {
        // Only plates with custom info load a picture. An image URL is preferred over the avatar
        // of the address, and with neither nothing is loaded.
        val info = plate.customInfo ?: return
        val url = info.imageUrl ?: info.avatarRfc822Email?.let {
            Locator.from(context).locate(AvatarLoader::class.java).getAvatarUrl(it, null, context.resources.getDimensionPixelSize(R.dimen.plate_image_size))
        } ?: return
        // Glide's submit().get() blocks, so it runs on the default scheduler. Any failure yields
        // null, and the view keeps the first model.
        CommandContext.defaultScheduler().execute {
            val drawable = try {
                Glide.with(context).load(url).submit().get()
            } catch (e: Exception) {
                null
            }
            CommandContext.mainThread().execute {
                // Checked on the main thread: the result is dropped if the plate was hidden or
                // replaced while it loaded.
                if (this.plate === plate && drawable != null) view.update(Model(plate, drawable))
            }
        }
    }

    private inner class Model(private val plate: Plate, private val picture: Drawable?) : PlatePresenter.PlateViewModel {
        private val custom = plate.customInfo

        override fun getImageInfo() = when {
            custom?.imageUrl != null -> PlatePresenter.ImageInfo.URL
            custom?.avatarRfc822Email != null -> PlatePresenter.ImageInfo.AVATAR
            plate.iconResId != 0 -> PlatePresenter.ImageInfo.DRAWABLE
            else -> PlatePresenter.ImageInfo.NONE
        }

        override fun getIcon(): Drawable? = picture ?: if (plate.iconResId != 0) ContextCompat.getDrawable(context, plate.iconResId) else null

        override fun getTitleText() = plate.getTitle(context)

        override fun getSubtitleText() = plate.getSubtitle(context)

        override fun getLeftContent(): PlatePresenter.PlateViewModel.ContentModel? = null

        override fun getRightContent(): PlatePresenter.PlateViewModel.ContentModel? = null

        /**
         * The first custom button's title is used, else the plate's action text, which itself may
         * be the disagree title or the configured text.
         */
        override fun getPrimaryAction() = action(plate.primaryItem, custom?.getButtons()?.getOrNull(0)?.title ?: plate.getActionText(context))

        /**
         * Custom plates take only their second button's title, so they get no secondary action
         * without one. Other plates use the plate_later string.
         */
        override fun getSecondaryAction() = action(plate.secondaryItem,
                if (custom != null) custom.getButtons().getOrNull(1)?.title else context.getString(R.string.plate_later))

        /**
         * The close action is left out only for custom plates that turn the close button off.
         */
        override fun getTertiaryAction() = if (custom != null && !custom.isVisibleCloseButton) null
                else action(plate.tertiaryItem, context.getString(R.string.plate_close))

        override fun isVisible() = true

        override fun getHint(): String? = null

        /** No action for a custom plate's button it doesn't have. */
        private fun action(action: PlatePendingAction?, label: String?): PlatePresenter.PlateViewModel.ActionModel? {
            // An empty label counts as missing, so a blank button title removes the action
            // altogether.
            if (action == null || label.isNullOrEmpty()) return null
            return object : PlatePresenter.PlateViewModel.ActionModel {
                override fun getLabel() = label
                /**
                 * The listener hears the action first. The dismissal then goes through the
                 * presenter the view passes in, which marks the plate executed and shows the next
                 * one.
                 */
                override fun getClickHandler() = PlatePresenter.PlateViewModel.ActionModel.ClickHandler { presenter ->
                    listener.onPlateAction(plate, action)
                    presenter.onDismiss()
                }
                override fun getIconResId(): Int? = null
                override fun getColorResId(): Int? = null
            }
        }
    }
}
