/*
 * Base dialog fragment that binds a dialog to its hosting BaseMailActivity. onAttach takes the
 * activity's AccessController for both the lifecycle controller and the accessor holder, and keeps
 * the activity as result receiver. onDetach releases those three in reverse order. Bundle-backed
 * state is restored in onCreate, saved next to the controller's state, and cleared on destroy.
 * Activity results become a RequestCode for the overridable onRequestResult, and access-state
 * visitors pass to the accessor holder and then the controller.
 */
package ru.pelraro.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import ru.pelraro.lifecycle.AccessorComponent
import ru.pelraro.lifecycle.AccessorHolder
import ru.pelraro.lifecycle.ActivityScopeAware
import ru.pelraro.lifecycle.BundleStateStorage
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.lifecycle.LifecycleController
import ru.pelraro.logic.content.AccessController
import ru.pelraro.logic.content.AccessStateSource
import ru.pelraro.logic.content.AccessStateVisitorAcceptor
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.ui.BaseMailActivity
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.dialogs.ResultReceiverDialog
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment
import ru.pelraro.utils.CastUtils

open class BaseMailDialogFragment : AppCompatDialogFragment(), ActivityScopeAware, AccessStateVisitorAcceptor, AccessStateSource {

    private var resultReceiver: ResultReceiverDialog.Receiver? = null

    override val stateHost: AccessorComponent
        get() = presenterDelegate

    /**
     * Open, so subclasses may supply their own controller; stateHost returns this same object.
     */
    open val presenterDelegate: LifecycleController = LifecycleController(AbstractAccessFragment::class.java)
    private val bundleState = BundleStateStorage()
    protected val stateHolder: Lifecycle
        get() = bundleState
    protected val accessorDelegate: AccessorHolder = AccessorHolder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundleState.restoreState(savedInstanceState)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Both delegates get the same host's controller, and the host must be a BaseMailActivity.
        presenterDelegate.attach(obtainAccessor(activity))
        accessorDelegate.attach(obtainAccessor(activity))
        resultReceiver = resolveResultReceiver(activity)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Re-resolved here only if the receiver is still unset after onAttach.
        if (resultReceiver == null) {
            resultReceiver = resolveResultReceiver(activity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val code = RequestCode.from(requestCode)
        onRequestResult(code, resultCode, data)
    }

    /**
     * Returns the activity itself, so BaseMailActivity must implement
     * ResultReceiverDialog.Receiver for this to compile.
     */
    private fun resolveResultReceiver(activity: Activity?): ResultReceiverDialog.Receiver {
        return obtainActivity(activity)
    }

    private fun obtainAccessor(activity: Activity?): AccessController {
        return obtainActivity(activity).accessController
    }

    private fun obtainActivity(activity: Activity?): BaseMailActivity {
        // The !! throws NullPointerException if the fragment is attached with a null activity.
        return CastUtils.checkedCastTo(activity!!, BaseMailActivity::class.java)
    }

    open fun onRequestResult(requestCode: RequestCode, resultCode: Int, data: Intent?) {
        // override it
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared first, so nothing keeps a reference to the departing activity.
        resultReceiver = null
        accessorDelegate.detach()
        presenterDelegate.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stored bundle values are dropped before the controller is destroyed.
        bundleState.clear()
        presenterDelegate.destroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        bundleState.saveState(outState)
        // The bundle storage and the controller both write into the same outState.
        presenterDelegate.saveState(outState)
    }

    override fun acceptVisitor(visitor: AccessStateVisitorAcceptor.Visitor) {
        accessorDelegate.acceptVisitor(visitor)
        presenterDelegate.acceptVisitor(visitor)
    }

    /**
     * Unlike the attach path, this uses a safe cast, so it yields null when there is no activity
     * or the host is not a BaseMailActivity.
     */
    override fun getMailState(): ErrorDelegate? {
        val activity = activity
        return (activity as? BaseMailActivity)?.getErrorDelegate()
    }
}
