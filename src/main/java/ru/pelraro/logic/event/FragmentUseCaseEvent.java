/*
 * Holds a use case across owner changes. The first access creates it, and every access or new
 * owner installs a fresh listener for the current owner and then calls onAccess. The use case
 * field is transient, so an event restored from serialization builds its use case again on its
 * next access. The receiver wrapper is serialized with the event.
 */
package ru.pelraro.logic.event;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.items.ReceiverWrapper;
import ru.pelraro.logic.usecase.MailItemsUseCase;

/**
 * An access of a fragment that runs a use case of the data manager: the use case is made on the
 * first access and tells the fragment of the moment, through a listener made for it.
 */
public abstract class FragmentUseCaseEvent<O extends Fragment, L extends MailItemsUseCase.Listener<?>, U extends MailItemsUseCase<?, ?>> extends FragmentAccessEvent<O, L> {

    private static final long serialVersionUID = 6202405315719337210L;

    private final ReceiverWrapper<?> receiver;
    private transient U useCase;

    protected FragmentUseCaseEvent(O owner, ReceiverWrapper<?> receiver) {
        super(owner);
        this.receiver = receiver;
    }

    @Override
    public void access(AccessHolder accessHolder) throws AccessibilityException {
        // Later accesses reuse the same use case; only its listener is replaced.
        if (useCase == null) {
            useCase = createUseCase(accessHolder, getDataManagerOrThrow());
        }
        O owner = getOwnerOrThrow();
        listen(owner);
        onAccess(owner);
    }

    /** A screen that asks again for the access gets the use case's news from now on. */
    @Override
    public void setOwner(O owner) {
        super.setOwner(owner);
        // Before the first access there is no use case, and a null owner is only stored. In both
        // cases no listener is set and onAccess is not called.
        if (useCase != null && owner != null) {
            listen(owner);
            onAccess(owner);
        }
    }

    /**
     * Uses a raw cast because the generics do not tie L to the use case's listener type; setting a
     * new listener replaces the previous owner's.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void listen(O owner) {
        ((MailItemsUseCase) useCase).setListener(createListener(owner));
    }

    protected abstract U createUseCase(AccessHolder accessHolder, DataManager manager);

    @NonNull
    protected abstract L createListener(@NonNull O owner);

    /** The owner may now be told of the use case. */
    protected void onAccess(@NonNull O owner) {
    }

    protected U getUseCase() {
        return useCase;
    }

    protected ReceiverWrapper<?> getReceiverWrapper() {
        return receiver;
    }

    @NonNull
    @Override
    protected L getCallHandler(@NonNull O owner) {
        return createListener(owner);
    }
}
