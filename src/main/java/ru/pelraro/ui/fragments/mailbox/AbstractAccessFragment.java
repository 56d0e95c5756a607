/*
 * Base fragment that ties a fragment's lifecycle to the host activity's access controller and to
 * bundle-backed state. On attach, the activity's AccessController is handed to both the
 * LifecycleController and the AccessorHolder, and both are detached again in onDetach. onCreate
 * restores the bundle state before processIntent runs, onSaveInstanceState writes both stores into
 * the same bundle, and onDestroy clears the bundle state and destroys the controller. Each
 * lifecycle callback is appended to an in-memory list that toString prints, and showError picks a
 * failure or no-connection message by network availability.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.lifecycle.AccessorComponent;
import ru.pelraro.lifecycle.AccessorHolder;
import ru.pelraro.lifecycle.ActivityScopeAware;
import ru.pelraro.lifecycle.BundleStateStorage;
import ru.pelraro.lifecycle.Lifecycle;
import ru.pelraro.lifecycle.LifecycleController;
import ru.pelraro.logic.content.AccessController;
import ru.pelraro.logic.content.AccessStateSource;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.ErrorDelegate;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.MessageReporter;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logLevel = Level.D, logTag = "AbstractAccessFragment")
public abstract class AbstractAccessFragment extends BaseMailFragment implements ActivityScopeAware, AccessStateVisitorAcceptor, AccessStateSource {

    private static final Log log = Log.getLog(AbstractAccessFragment.class);

    /**
     * Taken from the host activity while attached and set to null in onDetach, so
     * getResultReceiver returns null between a detach and the next attach.
     */
    private ResultReceiverDialog.Receiver resultReceiver;
    /**
     * The same object serves as the AccessorComponent from getStateHost and as the StateObservable
     * from getStateObservable.
     */
    private final LifecycleController stateManager = new LifecycleController(AbstractAccessFragment.class);
    private final BundleStateStorage bundleState = new BundleStateStorage();
    /**
     * Shared with subclasses through getPendingStore; acceptVisitor visits it before the lifecycle
     * controller.
     */
    private final AccessorHolder pendingOps = new AccessorHolder();
    /**
     * Holds callback names in call order and is read only by toString; nothing in this class ever
     * clears it, so it grows for the fragment's whole lifetime.
     */
    private List<String> lifecycleLog = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored ahead of processIntent; savedInstanceState is null on a fresh start.
        bundleState.restoreState(savedInstanceState);
        lifecycleLog.add("onCreate");
        // Runs unconditionally, so the host intent is handled again each time the fragment is
        // recreated.
        processIntent();
    }

    protected Lifecycle getStateStorage() {
        return bundleState;
    }

    protected AccessorHolder getPendingStore() {
        return pendingOps;
    }

    protected void processIntent() {
        // The intent belongs to the host activity, so nothing is handled while the fragment is not
        // attached.
        if (getActivity() != null) {
            getStateHost().handleIntent(getActivity().getIntent(), createFactory());
        }
    }

    /**
     * Subclasses override this to supply the factory used for intent handling; the default builds
     * a new CallbackFactory.Default on each call.
     */
    @NonNull
    public CallbackFactory createFactory() {
        return new CallbackFactory.Default<>();
    }

    @Override
    @NonNull
    public AccessorComponent getStateHost() {
        return stateManager;
    }

    public StateObservable<AccessStateSource> getStateObservable() {
        return stateManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleLog.add("onAttach to " + activity);
        log.d("onAttach " + this);
        // Both stores get their controller from getAccessStateHolder, which subclasses may
        // override to use a different source.
        stateManager.attach(getAccessStateHolder(activity));
        pendingOps.attach(getAccessStateHolder(activity));
        resultReceiver = getDialogReceiver(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fallback for when onAttach left the receiver null, for example because an overriding
        // getDialogReceiver returned null there.
        if (resultReceiver == null) {
            resultReceiver = getDialogReceiver(getActivity());
        }
    }

    /**
     * By default the host activity itself, viewed as a BaseMailActivity, receives dialog results.
     */
    protected ResultReceiverDialog.Receiver getDialogReceiver(Activity activity) {
        return getBaseActivity(activity);
    }

    protected AccessController getAccessStateHolder(Activity activity) {
        return getBaseActivity(activity).getAccessController();
    }

    private BaseMailActivity getBaseActivity(Activity activity) {
        return CastUtils.cast(activity, BaseMailActivity.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lifecycleLog.add("onDetach from "+getActivity());
        log.d("onDetach " + this);
        // Released in the reverse of the attach order: first the receiver, then the pending store,
        // then the controller.
        resultReceiver = null;
        pendingOps.detach();
        stateManager.detach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bundle state and the controller are torn down here on destroy, not on detach;
        // stateManager.destroy runs last.
        bundleState.clear();
        lifecycleLog.add("onDestroy");
        log.d("onDestroy "+ this);
        stateManager.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle store and the controller both write into the same outState.
        bundleState.saveState(outState);
        lifecycleLog.add("onSaveInstanceState");
        stateManager.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleLog.add("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleLog.add("onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleLog.add("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleLog.add("onPause");
    }

    protected ResultReceiverDialog.Receiver getResultReceiver() {
        return resultReceiver;
    }

    @Override
    public void acceptVisitor(AccessStateVisitorAcceptor.Visitor visited) {
        pendingOps.acceptVisitor(visited);
        stateManager.acceptVisitor(visited);
    }

    @Override
    public String toString() {
        // Adds the recorded history, for example "Lifecycle_log: {onAttach to ..., onCreate,
        // onStart}"; the debug logs in onAttach, onDetach and onDestroy print it through this
        // method.
        return super.toString() + " Lifecycle_log: {" + TextUtils.join(", ", lifecycleLog) + "}";
    }

    @Override
    @Nullable
    public ErrorDelegate getMailState() {
        // Uses an instanceof check, so the result is null when the fragment is detached or its
        // host is any other kind of activity.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseMailActivity) {
            return ((BaseMailActivity) activity).getErrorDelegate();
        }
        return null;
    }

    public void showError(@Nullable MailboxActionListener listener) {
        // With a connection the operation is reported as failed; without one, the no-connection
        // message is shown instead, and both pass the same listener.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showOperationFailed(listener);
        } else {
            showNoInternet(listener);
        }
    }

    private void showOperationFailed(@Nullable MailboxActionListener listener) {
        MessageReporter.from(getActivity()).builder().message(getString(R.string.operation_unsuccess)).listener(listener).markFailed().show();
    }

    public void showNoInternet(@Nullable MailboxActionListener listener) {
        MessageReporter.from(getActivity()).builder().listener(listener).message(getString(R.string.mapp_restore_inet)).markNoConnection().show();
    }
}
