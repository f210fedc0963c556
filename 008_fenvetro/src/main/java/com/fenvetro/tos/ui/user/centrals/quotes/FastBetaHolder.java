/*
 * Caches whether the user's beta weighting algorithm property is set to "Fast", refreshing the
 * flag through a listener on the context's UserProperties key.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

public class FastBetaHolder {
    private boolean isFastBeta;

    public FastBetaHolder(ContextDescriptor cd) {
        cd.addAndFireListener(UserProperties.KEY, key -> isFastBeta = isFastBeta(cd));
    }

    public boolean isFastBeta() {
        return isFastBeta;
    }

    public static boolean isFastBeta(ContextDescriptor cd) {
        // Putting the constant first makes an unset property give false rather than throw.
        return "Fast".equals(UserProperties.get(cd, UserProperty.BETA_WEIGHTING_ALGORITHM));
    }
}
