/*
 * A plate whose texts and actions come from the configuration rather than resources: it returns
 * zero for every resource id and HTML-escapes its plain title and subtitle. A custom info, when
 * present, overrides the title and the action text. Rules given through setItems become its items,
 * and each event the plate gets is passed to all of them. PlatesPresenter sets itself as the
 * presenter when it shows the plate, and dismissal uses that presenter to mark the key executed
 * and to refresh.
 */
package ru.pelraro.ui.presentation

import android.content.Context
import android.text.TextUtils
import ru.pelraro.data.entities.AdsStatistic
import ru.pelraro.logic.plates.CustomPlateInfo
import ru.pelraro.logic.plates.PlateRule
import ru.pelraro.logic.plates.PlateType
import ru.pelraro.ui.fragments.adapter.ExecutionFlag
import ru.pelraro.ui.fragments.adapter.PlatePendingAction

/**
 * A plate of the message list as the configuration describes it. Its id is also its link text: the
 * flag that its dismissal, or a custom action that is done, marks executed. Its title and subtitle
 * are HTML: a custom plate's title is its first text as its rule formatted it.
 */
class ConfiguredPlate(
        private val key: String,
        private val type: PlateType,
        private val location: Plate.Location,
        private val title: String?,
        private val subtitle: String?,
        private val actionText: String?,
        private val label: String?,
        private val action: String?,
        private val emails: List<String>,
        private val dismissible: Boolean,
        private val newsletter: Boolean,
        private val customInfo: CustomPlateInfo?,
        private val adsStatistics: List<AdsStatistic>) : Plate {

    /**
     * setItems copies the collection with toList, so later changes to the caller's collection
     * don't reach the plate.
     */
    private var items: List<PlateRule> = emptyList()
    private var presenter: PlateHandler? = null

    fun setPresenter(presenter: PlateHandler) {
        this.presenter = presenter
    }

    override fun getKey() = key

    override fun getIconResId() = 0

    override fun getLocation() = location

    override fun getTitleResId() = 0

    override fun getActionResId() = 0

    /**
     * The formatted custom text wins. Otherwise the plain title is escaped, and a null title gives
     * an empty string.
     */
    override fun getTitle(context: Context) = customInfo?.text?.formattedText ?: TextUtils.htmlEncode(title ?: "")

    override fun getLabel() = label

    override fun setItems(items: Collection<PlateRule>) {
        this.items = items.toList()
    }

    override fun getDescription(): String? = null

    override fun getFooter(): String? = null

    override fun getItems() = items

    override fun getAction() = action

    override fun getCustomInfo() = customInfo

    override fun getSubtitle(context: Context) = TextUtils.htmlEncode(subtitle ?: "")

    override fun getType() = type

    override fun getAdsStatistics() = adsStatistics

    /**
     * Throws until PlatesPresenter has called setPresenter, which it does only when it shows this
     * plate.
     */
    override fun getPresenter() = presenter ?: throw IllegalStateException("Plate $key is not shown")

    /**
     * Depends on the type alone, not on whether the custom info has buttons.
     */
    override fun isInteractive() = type.primaryAction != null

    /**
     * The order is the custom disagree button's title, then the configured action text, then an
     * empty string.
     */
    override fun getActionText(context: Context) = customInfo?.disagreeButton?.title ?: actionText ?: ""

    override fun getLinkText() = key

    override fun getEmails() = emails

    override fun getPrimaryItem(): PlatePendingAction? = type.primaryAction

    override fun getSecondaryItem(): PlatePendingAction? = type.secondaryAction

    override fun getTertiaryItem(): PlatePendingAction? = type.tertiaryAction

    override fun isDismissible() = dismissible

    override fun isNewsletter() = newsletter

    /** Marks the plate done, so that it no longer shows, and has its presenter show what is next. */
    override fun dismiss() {
        // The flag is marked before refresh, which reruns PlatesPresenter.show and picks a plate
        // anew. With no presenter set, neither step runs.
        presenter?.let { ExecutionFlag(it.context, key).markExecuted() }
        presenter?.refresh()
    }

    override fun onEvent(event: EventsAcceptor.Event) {
        items.forEach { it.onEvent(event) }
    }
}
