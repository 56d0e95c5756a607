/*
 * Base access event owned by a MailboxPlate that removes itself from the owner's accessor registry
 * once done. This happens after handle runs, through finally even when the super call throws, and
 * on cancellation, which always reports true. When the owner is gone, the unregister is skipped.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Detachable;

public abstract class PresenterAccessEvent<T extends MailboxPlate, C> extends BaseAccessEvent<T, C> {

	private static final long serialVersionUID = -2798813542424098719L;

	public PresenterAccessEvent(T owner) {
		super(owner);
	}

	@Override
	public void onEventComplete() {
		MailboxPlate owner = getOwner();
		
		if (null != owner) {
			owner.getAccessorRegistry().unregister((Detachable) this);
		}
	}

	@Override
	public void handle(DataManager.Call<C> handler) {
		try {
			super.handle(handler);
		} finally {
			onEventComplete();
		}
	}

	@Override
	public boolean onCancelled() {
		onEventComplete();
		return true;
	}

}
