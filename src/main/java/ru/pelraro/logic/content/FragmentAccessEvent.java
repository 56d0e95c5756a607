package ru.pelraro.logic.content;

import android.support.v4.app.Fragment;

/** An access owned by a fragment. */
public abstract class FragmentAccessEvent<T extends Fragment, C> extends BaseAccessEvent<T, C> {

    private static final long serialVersionUID = 4536120419950380522L;

    protected FragmentAccessEvent(T owner) {
        super(owner);
    }
}
