/*
 * Sidebar gadget that shows a DescriberGadgetPanel for a chart symbol and keeps the last symbol in
 * its preferences. The constructor registers the gadget type and installs the panel as content.
 * loadConfiguration restores a saved symbol into the panel, and storeConfiguration writes the
 * panel's recent symbol back under the same node. Heights are kept as font sizes and turned into
 * pixels by the supplied resolver, so they follow the font scale.
 */
package com.fenvetro.tos.ui.user.gadgets.describer;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.SymbolSelectorGadget;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.Dimension;

import org.jetbrains.annotations.NotNull;

/**
 * The chart describer gadget for the sidebar.
 */
public class ChartDescriberGadget extends SymbolSelectorGadget {
    private static final Logging log = Logging.getLogging(ChartDescriberGadget.class);

    /**
     * Heights in font-size units rather than pixels; each call converts them through the resolver.
     */
    private static final float MINIMUM_HEIGHT_FS = 11;
    private static final float DEFAULT_HEIGHT_FS = 17;

    /** The binding Node for the currently selected symbol */
    private static final Node<String> SYMBOL_NODE = Node.ofString("symbol");

    /**
     * Created by a field initializer, so it already exists when the constructor body passes it to
     * setContent.
     */
    private final DescriberGadgetPanel contentPanel = new DescriberGadgetPanel(cd);

    /**
     * Constructs a new gadget.
     *
     * @param parentCD the parent context descriptor, can't be {@code null}
     */
    public ChartDescriberGadget(final @NotNull ContextDescriptor parentCD) {
        super(parentCD, GadgetType.CHART_DESCRIBER, true);
        setContent(contentPanel);
    }

    /**
     * Static, so callers can check the permission before creating a gadget.
     */
    public static boolean isPermitted(ContextDescriptor cd) {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.CHART_DESCRIBER_SIDEBAR_GADGET);
    }

    /**
     * Only the height carries a minimum; the width is given as 0.
     */
    public Dimension calcMinimumSize(FontSizeResolver fontResolver) {
        return new Dimension(0, fontResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
    }

    public int calcDefaultHeight(FontSizeResolver fontResolver) {
        return fontResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        String symbol = node.get(SYMBOL_NODE);
        // Nothing is applied when no symbol was stored, so a new gadget keeps the panel's initial
        // state.
        if (symbol != null) {
            contentPanel.setParameters(symbol);
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Writes the same node that loadConfiguration reads back.
        node.put(SYMBOL_NODE, contentPanel.getRecentSymbol());
    }

}
