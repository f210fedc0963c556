/*
 * Replaces a view with a "not available" placeholder while the context is in OnDemand mode. Two
 * cards hold the view and the placeholder. The wrapper listens to OnDemandModeProperty.KEY, and
 * each time that key fires it shows the placeholder if OnDemand is on and the view otherwise.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.CardLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

/**
 * Wrapper which implements support of disabled state for the provided component.
 */
public class OnDemandDisabledWrapper extends JPanel implements PropertyListener {
    private static final String TOOLTIP = LocalizerHook.getString_u("userbase.tod.OnDemandDisabledWrapper.Tooltip",
            "This feature is not yet available in thinkOnDemand mode");
    private static final String ON_DEMAND_NOT_AVIALABLE_TEXT = LocalizerHook.getString_u("userbase.tod.OnDemandDisabledWrapper.OnDemandNotAvialableText",
            "OnDemand not available");
    /**
     * Icon font at size 3.5, used only for the placeholder's icon.
     */
    private static final FontSettings ICON_FONT_SETTINGS = new FontSettings(FontFace.ICON, new FontSize(3.5f));
    
    @NonNls private static final String VIEW_CARD = "view";
    @NonNls private static final String DISABLED_CARD = "disabled";
    
    /**
     * Context whose OnDemand mode decides which card is shown.
     */
    private final ContextDescriptor cd;
    
    public OnDemandDisabledWrapper(ContextDescriptor cd, Container view) {
        super(new CardLayout());
        this.cd = cd;
        add(view, VIEW_CARD);
        add(createMessage(), DISABLED_CARD);
        // Registered only after both cards are added, because propertyFired shows one of them by
        // name.
        cd.addAndFireListener(OnDemandModeProperty.KEY, this);
    }
    
    /**
     * Overridable hook that builds the disabled card. The text trails a close icon, and the
     * tooltip says the feature is not available in this mode.
     */
    protected JComponent createMessage() {
        JLabel message = UIName.set(new PlaceholderLabel(ON_DEMAND_NOT_AVIALABLE_TEXT),
                "OnDemandDisabledWrapper.1");
        message.setHorizontalTextPosition(SwingConstants.TRAILING);
        message.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE, ICON_FONT_SETTINGS, false));
        message.setToolTipText(TOOLTIP);
        return message;
    }
    
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The key is not checked: the card is chosen from the current mode alone, so every fire
        // recomputes it.
        boolean ondemand = OnDemandModeProperty.KEY.isOnDemand(cd);
        ((CardLayout)getLayout()).show(this, ondemand ? DISABLED_CARD : VIEW_CARD);
    }
}
