package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomDropDownPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.DropDownPanelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import javax.swing.JComponent;

/**
 * A static section - a {@link CustomDropDownPanel} that starts expanded and cannot be collapsed
 */
public class StaticSection extends CustomDropDownPanel {

    /**
     * Derived from the current header size scheme. It keeps the header's border thickness, margins
     * and border flags, but uses the drop-down panel's symbol selector bar height in their place.
     */
    private static final ResourceGetter<DropDownPanelSizeScheme> SIZE_SCHEME_GETTER =
            new SingleResourceGetter<>(laf -> {
                float symSelHeight = laf.getControlsSizeScheme().getDropDownPanelSizeScheme()
                        .getSymbolSelectorBarHeight();
                HeaderSizeScheme hss = laf.getControlsSizeScheme().getHeaderSizeScheme();
                HeaderSizeScheme newHss = new HeaderSizeSchemeImpl(hss.getBorderThickness(), symSelHeight,
                        hss.getLeftMargin(), hss.getTextRightMargin(), hss.isDrawTopBorder(), hss.isDrawBottomBorder());
                return new DropDownPanelSizeSchemeImpl(newHss, symSelHeight, false);
            });

    public StaticSection() {
        // All constructors delegate to the three-argument one, so every instance gets the same
        // size scheme and forced static, expanded state.
        this(null, null, null);
    }

    public StaticSection(String text) {
        this(text, null, null);
    }

    public StaticSection(JComponent title) {
        this(null, title, null);
    }

    public StaticSection(String text, JComponent title) {
        this(text, title, null);
    }

    @Override
    public void setButtonText(String newButtonText) {
        // Undoes the zero width set by the constructor for a section created without text, so the
        // new text is visible.
        if (newButtonText != null) {
            // In static mode button width does not make sense.
            // It's needed only for collapsible sections.
            // But if button text is specified by the user then assume that width is also needed.
            setFixedButtonWidth(null);
        }
        super.setButtonText(newButtonText);
    }

    public StaticSection(String text, JComponent title, JComponent content) {
        super(text, title, content);

        setSizeSchemeGetter(SIZE_SCHEME_GETTER);

        // Initialize the state
        setStaticMode(true);
        // Goes through the override below, which accepts only true.
        setExpanded(true);

        // Hide empty button
        if (text == null) {
            // A zero width hides the button; a later non-null setButtonText clears it again.
            setFixedButtonWidth(0);
        }
    }


    /**
     * Only accepts {@code true}; collapsing throws an exception.
     */
    @Override
    public void setExpanded(boolean b) {
        // Collapsing is rejected rather than ignored, so callers notice.
        if (!b) throw new IllegalArgumentException("Cannot be collapsed");
        super.setExpanded(true);
    }

    @Override
    public void setStaticMode(boolean staticMode) {
        // Static mode cannot be turned off; the value passed to super is always true.
        if (!staticMode) throw new IllegalArgumentException("Cannot be made collapsible");
        super.setStaticMode(true);
    }
}
