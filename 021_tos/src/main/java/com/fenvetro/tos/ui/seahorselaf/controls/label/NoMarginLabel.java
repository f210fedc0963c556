package com.fenvetro.tos.ui.seahorselaf.controls.label;

import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

/**
 * Label with size scheme that doesn't have margins and gaps around it
 * (to use in tables, etc.).
 * To achieve no margin behaviour, used {@code SeahorseLabelDefaults.NO_GAPS_LABEL_SIZE_SCHEME_GETTER}.
 *
 * @see javax.swing.JLabel
 * @see com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults
 */
public class NoMarginLabel extends CustomLabel {
    public NoMarginLabel() {
        init();
    }

    public NoMarginLabel(String text) {
        super(text);
        init();
    }

    /**
     * Runs after the CustomLabel constructor, so the no-gaps size scheme getter replaces the
     * default one; overrides should keep it.
     */
    protected void init() {
        setSizeSchemeGetter(SeahorseLabelDefaults.NO_GAPS_LABEL_SIZE_SCHEME_GETTER);
    }
}
