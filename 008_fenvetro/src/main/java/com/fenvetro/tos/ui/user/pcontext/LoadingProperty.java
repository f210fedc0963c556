/*
 * Boolean flag that marks a context as loaded; an unset value counts as not loaded, and setLoaded
 * can only set the flag to true.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class LoadingProperty extends PropertyKey<Boolean> {
    public boolean isLoaded(ContextDescriptor cd) {
        Boolean value = getValue(cd);
        return value != null && value;
    }

    public LoadingProperty() {
        super(false);
    }

    public void setLoaded(ContextDescriptor cd) {
        setValue(cd, true);
    }
}
