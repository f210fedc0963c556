/*
 * Shares one property key under which a context stores its TOSSpanParameters value.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.span.TOSSpanParameters;

public class SPANParametersProperty {
    public static final PropertyKey<TOSSpanParameters> KEY = new PropertyKey<TOSSpanParameters>(TOSSpanParameters.class);
}
