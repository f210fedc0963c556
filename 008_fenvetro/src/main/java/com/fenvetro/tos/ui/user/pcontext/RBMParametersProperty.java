/*
 * Shares one property key under which a context stores its RBMParameters.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.rbm.RBMParameters;

public class RBMParametersProperty {
    public static final PropertyKey<RBMParameters> KEY = new PropertyKey(RBMParameters.class);
}
