/*
 * Pairs each price-rule offset mode with the icon-font character the spinner's mode button shows.
 * SPINNER_MODES is a fixed list in the order DOLLAR, PERCENT, SIGMA, EPR, used as the spinner's
 * mode list and searched by the offset cell editor to map a mode to its wrapper. The constructor
 * is private, so these four objects are the only instances and can be compared by identity.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.math.analysis.AnalysisPriceRuleOffsetMode;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.jetbrains.annotations.Nullable;

public class AnalysisPriceOffsetSpinnerModeWrapper implements SpinnerModeInterface {

    public static final ListModel<AnalysisPriceOffsetSpinnerModeWrapper> SPINNER_MODES;

    static {
        DefaultListModel<AnalysisPriceOffsetSpinnerModeWrapper> model = new DefaultListModel<>();
        model.addElement(new AnalysisPriceOffsetSpinnerModeWrapper(AnalysisPriceRuleOffsetMode.DOLLAR, IconFontCharacter.PRICE));
        model.addElement(new AnalysisPriceOffsetSpinnerModeWrapper(AnalysisPriceRuleOffsetMode.PERCENT, IconFontCharacter.PERCENT));
        model.addElement(new AnalysisPriceOffsetSpinnerModeWrapper(AnalysisPriceRuleOffsetMode.SIGMA, IconFontCharacter.SIGMA));
        model.addElement(new AnalysisPriceOffsetSpinnerModeWrapper(AnalysisPriceRuleOffsetMode.EPR, IconFontCharacter.EPR));
        SPINNER_MODES = model;
    }

    private final AnalysisPriceRuleOffsetMode mode;
    private final IconFontCharacter character;

    private AnalysisPriceOffsetSpinnerModeWrapper(AnalysisPriceRuleOffsetMode mode, IconFontCharacter character) {
        this.mode = mode;
        this.character = character;
    }

    public AnalysisPriceRuleOffsetMode getOffsetMode() {
        return mode;
    }

    @Nullable
    public IconFontCharacter getRepresentationCharaster() {
        return character;
    }
}
