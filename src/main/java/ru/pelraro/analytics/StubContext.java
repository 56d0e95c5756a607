/*
 * Wraps a null base context and adds nothing to ContextWrapper.
 */
package ru.pelraro.analytics;

import android.content.ContextWrapper;

/** A context that stands for none: events tracked with it are not sent. */
public class StubContext extends ContextWrapper {

    public StubContext() {
        super(null);
    }
}
