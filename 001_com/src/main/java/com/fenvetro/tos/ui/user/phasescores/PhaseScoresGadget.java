/*
 * Hosts the phase-scores view, in which one PhaseScoresAgent per gadget is shared by the group
 * spinner and the scores panel, and the context's symbol is pushed into that agent whenever it
 * changes. In standalone mode the gadget binds a symbol filter and puts a symbol selector at the
 * top; otherwise the spinner sits in a title section there. Preferences are passed to the spinner
 * and then the panel, with the symbol handled here first.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.controls.placeholder.tos.panel.TosEmptySymbolSelectorPlaceholderPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresAgent;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresTopLevelGroup;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.SymbolSelectorGadget;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PhaseScoresGadget extends SymbolSelectorGadget {
    private JPanel content;
    private final PhaseScoresDropdownSpinner scoresSpinner;
    /**
     * Field initializers run after the superclass constructor, so cd is already set when the agent
     * is created.
     */
    private final PhaseScoresAgent phaseScoresAgent = new PhaseScoresAgent(cd);
    private static final float DEFAULT_HEIGHT_FS = 20.0f;
    private static final String DEFAULT_SYMBOL = "";
    /**
     * Factory-created gadgets are always embedded, never standalone.
     */
    public static final CoreSupportGadgetFactory<PhaseScoresGadget> FACTORY = cd -> new PhaseScoresGadget(cd, false);
    /**
     * Context property watched by the spinner: setting it to a non-null group selects that group.
     */
    public static final PropertyKey<PhaseScoresTopLevelGroup> GROUP_TO_SELECT = new PropertyKey<>();
    private PhaseScoresPanel phaseScoresPanel;

    public PhaseScoresGadget(ContextDescriptor parentCd, boolean standalone) {
        super(parentCd, GadgetType.PHASE_SCORES, standalone);
        if (standalone) {
            SymbolFilterProperty.bind(cd);
        }
        // The spinner has to exist before createScoresPanel, which places it in the title section
        // in embedded mode.
        scoresSpinner = new PhaseScoresDropdownSpinner(cd, phaseScoresAgent);
        setContent(createScoresPanel());
        // Registered only after the spinner and panel exist, so a symbol change reaches an agent
        // whose listeners are already in place.
        cd.addAndFireListener(SymbolProperty.KEY, key -> phaseScoresAgent.setSymbol(SymbolProperty.KEY.getValue(cd)));
    }

    private JComponent createScoresPanel() {
        content = new JPanel(new BorderLayout());

        if (standalone) {
            content.add(new DescriptiveSymbolSelector(cd), BorderLayout.NORTH);
        } else {
            // In standalone mode the spinner is not placed here and is reached only through
            // getLeftManagementControls.
            content.add(new StaticSection(new DefaultTitlePanel(new JComponent[]{scoresSpinner}, null)), BorderLayout.NORTH);
        }

        phaseScoresPanel = new PhaseScoresPanel(cd, phaseScoresAgent);
        content.add(new TosEmptySymbolSelectorPlaceholderPanel(cd, phaseScoresPanel), BorderLayout.CENTER);
        return content;
    }

    public static boolean isPermitted(ContextDescriptor cd) {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_PHASE_SCORES_GADGET);
    }

    @Override
    public List<Action> getMenuActions() {
        // Depends on content and phaseScoresPanel, which the constructor builds, and exports the
        // whole content panel.
        return new PrintExport(cd, content, phaseScoresPanel.getExportable()).getMenuActions();
    }

    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        // The default height is given in font-size units, 20 of them, and the resolver turns that
        // into pixels for the current scale.
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }

    @Override
    public Component[] getLeftManagementControls() {
        return new JComponent[]{scoresSpinner};
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // The symbol is restored only in standalone mode, falling back to DEFAULT_SYMBOL.
        if (standalone) {
            SymbolSelector.restoreSymbol(cd, node, DEFAULT_SYMBOL);
        }
        scoresSpinner.loadConfiguration(node);
        phaseScoresPanel.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // The symbol is stored in both modes, even though loadConfiguration reads it back only in
        // standalone mode.
        SymbolSelector.storeSymbol(cd, node);
        scoresSpinner.storeConfiguration(node);
        phaseScoresPanel.storeConfiguration(node);
    }
}
