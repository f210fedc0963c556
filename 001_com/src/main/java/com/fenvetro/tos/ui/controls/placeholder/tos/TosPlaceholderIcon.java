/*
 * Builds a logo panel whose look depends on the mode of a ContextDescriptor: an icon plus a big
 * and a small text label, placed either beside or below the icon. The outer panel centres
 * rootWrapper, which holds the icon and textPanelWrapper in a BorderLayout arrangement that
 * setTextPosition rebuilds. update() asks resolvePlaceholderIcon for a TosPlaceholderIconEnum and
 * copies its icon, animation sequence, colour getter, text position and texts onto the child
 * components. The panel listens for on-demand mode and current user changes on the descriptor and
 * reruns update() on each, so the displayed mode follows the context.
 */
package com.fenvetro.tos.ui.controls.placeholder.tos;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.SingleComponentInCenterLayout;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderHelper;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Logo with optional big and small text labels, chosen by the current mode of the context.
 */
public class TosPlaceholderIcon extends JPanel implements PropertyListener {

    /**
     * RIGHT puts the text to the east of the icon and BOTTOM puts it below; setTextPosition
     * handles only these two values.
     */
    public enum TextPosition { RIGHT, BOTTOM }

    /**
     * rootWrapper is re-filled on every position change; textPanelWrapper centres the stacked
     * labels inside whatever BorderLayout region they are given.
     */
    private final JPanel rootWrapper, textPanelWrapper;
    private final PlaceholderIcon iconComponent;
    private final CustomLabel bigLabel, smallLabel;
    private final ContextDescriptor cd;

    public TosPlaceholderIcon(ContextDescriptor cd) {
        super(new SingleComponentInCenterLayout());
        this.cd = cd;

        rootWrapper = UIName.set(new JPanel(new BorderLayout()), "TosPlaceholderIcon.5");

        // icon
        iconComponent = UIName.set(new PlaceholderIcon(), "TosPlaceholderIcon.2");

        // big text
        bigLabel = UIName.set(new CustomLabel(), "TosPlaceholderIcon.3");
        // Only the big label gets BIG_FONT_SETTINGS; the small label keeps its default font.
        bigLabel.setFontSettings(FontSettings.BIG_FONT_SETTINGS);
        bigLabel.setColorSchemeGetter(PlaceholderHelper.DEFAULT_COLOR_SCHEME_GETTER);

        // small text
        smallLabel = UIName.set(new CustomLabel(), "TosPlaceholderIcon.4");
        smallLabel.setColorSchemeGetter(PlaceholderHelper.DEFAULT_COLOR_SCHEME_GETTER);

        JPanel textPanel = UIName.set(new JPanel(new BorderLayout()), "TosPlaceholderIcon.6");
        // The big label sits above the small one; a hidden label takes no space in BorderLayout,
        // so a single visible text still lines up.
        textPanel.add(bigLabel, BorderLayout.NORTH);
        textPanel.add(smallLabel, BorderLayout.SOUTH);

        textPanelWrapper = UIName.set(new JPanel(new SingleComponentInCenterLayout()), "TosPlaceholderIcon.1");
        textPanelWrapper.add(textPanel);

        // placement
        setTextPosition(TextPosition.RIGHT);

        add(rootWrapper);
        // addListener does not call update, so the explicit update() below is needed to show the
        // correct mode as soon as the panel is built.
        cd.addListener(OnDemandModeProperty.KEY, this);
        cd.addListener(CurrentUserProperty.KEY, this);
        update();
    }

    public void setTextPosition(TextPosition textPosition) {
        // Clears the wrapper first so only the two components placed for the chosen position
        // remain in it.
        rootWrapper.removeAll();
        if (textPosition == TextPosition.RIGHT) {
            rootWrapper.add(iconComponent, BorderLayout.WEST);
            rootWrapper.add(textPanelWrapper, BorderLayout.CENTER);
        } else if (textPosition == TextPosition.BOTTOM) {
            rootWrapper.add(iconComponent, BorderLayout.CENTER);
            rootWrapper.add(textPanelWrapper, BorderLayout.SOUTH);
        } else
            throw new IllegalArgumentException("Unimplemented text position");
    }

    public PlaceholderIcon getIconComponent() {
        return iconComponent;
    }

    public void update() {
        TosPlaceholderIconEnum iconInfo = resolvePlaceholderIcon();
        // The icon is requested from the enum on every update, so a changed mode always replaces
        // the previous icon, its colours and its animation frames together.
        iconComponent.setOnlyIcon(iconInfo.createIcon());
        iconComponent.setAnimationSequence(iconInfo.getAnimationSequence());
        iconComponent.setColorSchemeGetter(iconInfo.getLabelColorGetter());
        setTextPosition(iconInfo.getTextPosition());
        updateLabel(bigLabel, iconInfo.getBigText());
        updateLabel(smallLabel, iconInfo.getSmallText());
    }

    /**
     * TDW mode is checked first, then on-demand, then paper money, so on-demand wins over paper
     * money. Example: tdwMode false, onDemand true and pm true give ON_DEMAND, while tdwMode true
     * with the same flags gives TDW_ON_DEMAND.
     */
    protected TosPlaceholderIconEnum resolvePlaceholderIcon() {
        boolean onDemand = OnDemandModeProperty.KEY.isOnDemand(cd);
        // Paper money applies only when the server is not a production server and is a demo
        // server.
        boolean pm = !ConnectionStrategy.isProductionServer(cd) && ConnectionStrategy.isDemoServer(cd);
        boolean tdwMode = Utils.isTDWMode(cd);

        if (tdwMode) {
            if (onDemand)
                return TosPlaceholderIconEnum.TDW_ON_DEMAND;
            else if (pm)
                return TosPlaceholderIconEnum.TDW_PAPER_MONEY;
            else
                return TosPlaceholderIconEnum.TDW;
        } else if (onDemand)
            return TosPlaceholderIconEnum.ON_DEMAND;
        else if (pm)
            return TosPlaceholderIconEnum.PAPER_MONEY;
        else
            return com.fenvetro.jnlp.utils.Utils.isNewLogo() ? TosPlaceholderIconEnum.REGULAR : TosPlaceholderIconEnum.REGULAR_OLD;
    }

    /**
     * A null or empty text only hides the label and leaves its previous text in place; a non-empty
     * text is set before the label is shown.
     */
    protected void updateLabel(JLabel label, String text) {
        if (text == null || text.isEmpty())
            label.setVisible(false);
        else {
            label.setText(text);
            label.setVisible(true);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Every subscribed key triggers a full update, so the mode is re-resolved from scratch no
        // matter which property changed.
        update();
    }
}
