/*
 * An event is built with its owner and run by AccessController, which sets the application context
 * first; it may then make data-manager requests with itself as the callback. handle delivers each
 * call to a handler built for whichever owner is alive and drops the call otherwise. Owner and
 * context are not serialized, so a restored event stays ownerless until onAttach gives it the new
 * owner; only the completed flag survives.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;

/**
 * An access of an owner (a screen or a part of it) to the mailbox's data: the access controller of
 * the owner's activity runs it, and the event is also the callback of the data manager's requests
 * it makes. Results go to the call handler made for the owner of the moment; an owner that is gone
 * gets none.
 */
public abstract class BaseAccessEvent<T, C> implements Serializable, AccessCallBack, DataManager.AccessCallback<C>, Detachable<T> {

    private static final long serialVersionUID = -1187650497263427150L;

    /**
     * Weak, so a pending event does not keep a closed screen alive.
     */
    private transient WeakReference<T> owner;
    private transient Context appContext;
    /**
     * Serialized, unlike owner and context, so a restored event still knows it finished.
     */
    private boolean completed;

    protected BaseAccessEvent(T owner) {
        setOwner(owner);
    }

    public abstract void access(AccessHolder holder) throws AccessibilityException;

    @NonNull
    protected abstract C getCallHandler(@NonNull T owner);

    public void setOwner(T owner) {
        this.owner = new WeakReference<>(owner);
    }

    /** The screen of the moment takes the access over. */
    @Override
    public void onAttach(T owner) {
        setOwner(owner);
    }

    @Override
    public void onDetach() {
    }

    public T getOwner() {
        // Null before any owner is set after deserialization, and after the owner was collected.
        return owner == null ? null : owner.get();
    }

    @NonNull
    public T getOwnerOrThrow() throws AccessibilityException {
        T current = getOwner();
        if (current == null) {
            throw new AccessibilityException("The owner of " + getClass().getSimpleName() + " is gone");
        }
        return current;
    }

    /** Set by the access controller before it runs the access. */
    public void setAppContext(Context context) {
        // Always narrowed to the application context, whatever context is passed.
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    @NonNull
    public Context getAppContextOrThrow() throws AccessibilityException {
        if (appContext == null) {
            throw new AccessibilityException(getClass().getSimpleName() + " was not run");
        }
        return appContext;
    }

    public CommonDataManager getDataManager() {
        // Null until the controller has run the event.
        return appContext == null ? null : CommonDataManager.from(appContext);
    }

    @NonNull
    public CommonDataManager getDataManagerOrThrow() throws AccessibilityException {
        return CommonDataManager.from(getAppContextOrThrow());
    }

    /** The owner whose screen handles the errors of the access, when it is one. */
    public AccessStateSource getAccessSource() {
        T current = getOwner();
        // Null when the owner is gone or is not an AccessStateSource.
        return current instanceof AccessStateSource ? (AccessStateSource) current : null;
    }

    @Override
    public void handle(DataManager.Call<C> call) {
        T current = getOwner();
        if (current != null) {
            // A fresh handler per call, built for the current owner.
            call.call(getCallHandler(current));
        }
    }

    public void onEventComplete() {
        completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** The access was dropped before it ended; true when the owner was told. */
    public boolean onCancelled() {
        completed = true;
        // Marks completion; the base event tells nobody, hence false.
        return false;
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack owner, MailBoxFolder newFolder) {
    }
}
