/*
 * Switches a drop-down panel's header colours while on-demand mode is active. On every fired
 * property propertyFired asks isOnDemand and installs either a shared colour-scheme getter or null
 * on the owning panel. That getter builds adapters over the current look-and-feel colour scheme
 * that override only the header background, with separate fixed colours for the dark and bright
 * variants. The class is abstract, and isOnDemand can be overridden to change the test.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.DropDownPanelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.Color;

public abstract class OrderEntryOnDemandListener implements PropertyListener {
    /**
     * Shared by all instances; each call builds a fresh adapter, so every colour other than the
     * header background follows the scheme of the look-and-feel passed in.
     */
    private static final ResourceGetter<DropDownPanelColorScheme> ON_DEMAND_COLOR_SCHEME_GETTER =
            new ResourceGetter<DropDownPanelColorScheme>() {
                @Override
                public DropDownPanelColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DropDownPanelColorSchemeAdapter(laf.getColorScheme()) {
                        @Override
                        public Color getHeaderBackgroundColor() {
                            return new Color(0x4A1800);
                        }
                    };
                }

                @Override
                public DropDownPanelColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new DropDownPanelColorSchemeAdapter(laf.getColorScheme()) {
                        @Override
                        public Color getHeaderBackgroundColor() {
                            return new Color(0xF1AB6B);
                        }
                    };
                }
            };

    protected final ContextDescriptor cd;
    protected final CustomDropDownPanel owner;

    protected OrderEntryOnDemandListener(ContextDescriptor cd, CustomDropDownPanel owner) {
        this.cd = cd;
        this.owner = owner;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The key is not inspected, so any property this listener is registered for re-evaluates
        // the mode.
        owner.setColorSchemeGetter(isOnDemand() ? ON_DEMAND_COLOR_SCHEME_GETTER : null);
    }

    protected boolean isOnDemand() {
        return OnDemandModeProperty.KEY.isOnDemand(cd);
    }
}
