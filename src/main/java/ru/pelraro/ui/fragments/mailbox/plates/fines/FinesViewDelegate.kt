/*
 * Shows a fines plate at the top of a mail view fragment and connects it to a presenter built by
 * the PresenterFactory located from the fragment's context, acting as both that presenter's data
 * source and its controls. When the presenter calls showFinesView, any earlier FinesView is
 * removed and a new one is inserted first in the plates container, wired to the same presenter.
 * The fragment must forward its resume, pause, stop and destroy calls. The plate is reported as
 * shown only once, and presenter.update runs on pause or destroy only after that report.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Intent
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.mailbox.plates.PaymentPlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.ui.fragments.mailbox.plates.fines.photos.FinesPhotoActivity
import ru.pelraro.ui.webview.PaymentActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "FinesViewDelegate")
class FinesViewDelegate(fragment: MailViewFragment) : PaymentPlatePresenter(fragment), PlateView.PlateData, FinesView2.FinesControls {

	companion object {
		private val log: Log = Log.getLog(FinesViewDelegate::class.java)
	}

	private var view: FinesView? = null
	override val plate: AbstractPlate?
		get() = finesView
	protected val finesView: FinesView?
		get() = view

	override val statusHandler: PlateView
		get() = presenter

	private var viewShown: Boolean = false
	/**
	 * Built while the delegate is constructed, so fragment.context is read at that moment; this
	 * delegate is passed as both arguments.
	 */
	protected val presenter: FinesView2 = createPresenter()

	val finesTitle: String?
		get() = presenter.plateTitle

	/**
	 * True only when payment metadata exists, the configuration lists FINES_VIEW and the presenter
	 * accepts payment for that metadata; missing metadata returns false.
	 */
	fun isFinesViewAvailable(): Boolean {
		val configuration = ConfigurationRepository.from(fragment.context).configuration
		getPaymentsMeta()?.let {
			return configuration.payFromLetterPlates.contains(PayFromLetterPlate.FINES_VIEW) && presenter.isPaymentAvailable(it)
		}
		return false
	}

	fun onStop() {
		presenter.clear()
	}

	/**
	 * The new view is reported as shown only when the fragment is visible; otherwise
	 * onFragmentResume does it later.
	 */
	override fun showFinesView(finesViewModel: FinesViewModel) {
		with(fragment.activity) {
			if (this == null) {
				log.w("Fragment's activity is null!")
				return
			}

			// Must run before view is reassigned, because removeFinesView removes whatever view
			// currently holds; after reassignment the old plate would stay in the container.
			removeFinesView()
			view = FinesView(this)
			view!!.fineData = finesViewModel
			view!!.presenter = presenter
			fragment.platesContainer.addView(view, 0)
			if (fragment.isVisibleForUser) {
				showView()
			}
		}
	}

	override fun setFinesEnabled(visible: Boolean) {
		view?.showDefaultState(visible)
	}

	override fun onRetryClick() {
		view?.showAwaitingState()
	}

	override fun setFinesState(paid: Boolean, appealed: Boolean) {
		view?.showPaidState(paid, appealed)
	}

	/**
	 * The payment result returns to the fragment under the FINES_VIEW_PAYMENT request code.
	 */
	override fun showFinesError(url: String) {
		val intent = Intent(fragment.context, PaymentActivity::class.java)
		intent.putExtra("extra_url", url)
		fragment.startActivityForResult(intent, RequestCode.FINES_VIEW_PAYMENT.id())
	}

	override fun setPhotoUrls(photos: List<String>) {
		val intent = Intent(fragment.context, FinesPhotoActivity::class.java)
		intent.putExtra(FinesPhotoActivity.LOADED_URLS_EXTRA, photos.toTypedArray())
		fragment.startActivity(intent)
	}

	override fun reset() {
		view?.showPulsar()
	}

	fun onFragmentResume() {
		showView()
	}

	fun onFragmentPause() {
		view?.removePulsar()
		detachPresenter()
	}

	/**
	 * Cleans up only when the pulsar is shown and the activity is truly going away; a null
	 * activity or a configuration change skips it.
	 */
	fun onFragmentDestroy() {
		if (view?.isPulsarShown == true) {
			val activity = fragment.activity
			if (activity != null && !activity.isChangingConfigurations) {
				view?.removePulsar()
				detachPresenter()
			}
		}
	}

	fun removeFinesView() {
		view?.let {
			fragment.platesContainer.removeView(it)
		}
	}

	/**
	 * Calls presenter.update only once the plate has been reported as shown.
	 */
	private fun detachPresenter() {
		if (viewShown) {
			presenter.update()
		}
	}

	private fun createPresenter(): FinesView2 {
		return Locator.from(fragment.context).locate(PresenterFactory::class.java)
				.createFinesPresenter(this, this, fragment.context)
	}

	/**
	 * isShown requires the view to be attached and visible; since viewShown is never set back to
	 * false, onPlateShown fires at most once per delegate.
	 */
	private fun showView() {
		if (view?.isShown == true && !viewShown) {
			viewShown = true
			presenter.onPlateShown()
		}
	}
}
