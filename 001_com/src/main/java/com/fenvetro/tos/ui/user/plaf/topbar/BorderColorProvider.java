/*
 * Contract for a window that supplies its frame border's color getter and notifies registered
 * listeners when that getter changes.
 */
package com.fenvetro.tos.ui.user.plaf.topbar;

import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.plaf.BorderColorGetterListener;

import java.awt.Color;

public interface BorderColorProvider {
    ResourceGetter<Color> getBorderColorGetter();

    void addBorderColorGetterListener(BorderColorGetterListener listener);

    void removeBorderColorGetterListener(BorderColorGetterListener listener);
}
