/*
 * Creates the look and feel's ComponentUI delegates lazily and caches them, one object per kind,
 * for the life of this holder. Each getter checks its own field and builds the delegate on the
 * first call. It passes the look and feel given to the constructor to every delegate except the
 * color chooser's. Every later call returns that same object. The fields are the only state, and
 * nothing resets them, so fresh delegates need a new holder.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonWithExtraIconUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseToggleArrowButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseVerticalTextFlatToggleButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.SeahorseMigCalendarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.colorchooser.SeahorseColorChooserUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.colorchooser.SeahorseColorMiniButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.divider.SeahorseSplitPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.flat.SeahorseFlatDropDownUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseDropdownBorderPopupPanelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorsePanelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseRootPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseShadowBorderPanelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.percentbar.SeahorseColoredPercentBarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton.SeahorseCheckBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton.SeahorseRadioButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabCheckBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabLabelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.scroll.SeahorseViewportUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.separator.SeahorseLabeledSeparatorUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.separator.SeahorseSeparatorUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.toggle.SeahorseToggleUI;

import javax.swing.plaf.ComponentUI;

/**
 * Singleton holder for UI, stores all singleton instances of ComponentUI classes
 */
public class SeahorseUISingletonHolder {
    /**
     * Passed to every delegate constructor except the color chooser's; it is set once and never
     * replaced.
     */
    private final SeahorseLookAndFeel laf;
    /**
     * Each field below stays null until its getter first runs and then keeps the created delegate;
     * nothing here sets a field back to null.
     */
    private ComponentUI rootPaneUI;
    private ComponentUI buttonUI;
    private ComponentUI flatDropDownUI;
    private ComponentUI colorMiniButtonUI;
    private ComponentUI verticalTextFlatToggleButtonUI;
    private ComponentUI radioButtonUI;
    private ComponentUI labelUI;
    private ComponentUI panelUI;
    private ComponentUI shadowBorderPanelUI;
    private ComponentUI dropdownBorderPopupPanelUI;
    private ComponentUI checkBoxUI;
    private ComponentUI toggleUI;
    private ComponentUI separatorUI;
    private ComponentUI splitPaneUI;
    private ComponentUI viewportUI;
    private ComponentUI toggleArrowButtonUI;
    private ComponentUI migCalendarUI;
    private ComponentUI labeledSeparatorUI;
    private ComponentUI colorChooserUI;
    private ComponentUI menuLikeButtonUI;
    private ComponentUI coloredPercentBarUI;
    private ComponentUI schwabButtonUI;
    private ComponentUI schwabCheckBoxUI;
    private ComponentUI schwabLabelUI;

    /**
     * Only stores the look and feel; no delegate is built until its getter is called, so a kind
     * that is never requested is never created.
     */
    public SeahorseUISingletonHolder(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    /**
     * The first call builds the root pane delegate; later calls return the same object, so every
     * component given it shares one instance and any state on it.
     */
    public ComponentUI getRootPaneUI() {
        if (rootPaneUI == null) {
            rootPaneUI = new SeahorseRootPaneUI(laf);
        }

        return rootPaneUI;
    }

    public ComponentUI getButtonUI() {
        if (buttonUI == null) {
            buttonUI = new SeahorseButtonUI(laf);
        }

        return buttonUI;
    }

    public ComponentUI getFlatDropDownUI() {
        if (flatDropDownUI == null) {
            flatDropDownUI = new SeahorseFlatDropDownUI(laf);
        }

        return flatDropDownUI;
    }

    public ComponentUI getColorMiniButtonUI() {
        if (colorMiniButtonUI == null) {
            colorMiniButtonUI = new SeahorseColorMiniButtonUI(laf);
        }

        return colorMiniButtonUI;
    }

    public ComponentUI getVerticalTextFlatToggleButtonUI() {
        if (verticalTextFlatToggleButtonUI == null) {
            verticalTextFlatToggleButtonUI = new SeahorseVerticalTextFlatToggleButtonUI(laf);
        }

        return verticalTextFlatToggleButtonUI;
    }

    public ComponentUI getLabelUI() {
        if (labelUI == null) {
            labelUI = new SeahorseLabelUI(laf);
        }

        return labelUI;
    }

    public ComponentUI getPanelUI() {
        if (panelUI == null) {
            panelUI = new SeahorsePanelUI(laf);
        }
        return panelUI;
    }

    public ComponentUI getShadowBorderPanelUI() {
        if (shadowBorderPanelUI == null) {
            shadowBorderPanelUI = new SeahorseShadowBorderPanelUI(laf);
        }
        return shadowBorderPanelUI;
    }

    public ComponentUI getDropdownBorderPopupPanelUI() {
        if (dropdownBorderPopupPanelUI == null) {
            dropdownBorderPopupPanelUI = new SeahorseDropdownBorderPopupPanelUI(laf);
        }
        return dropdownBorderPopupPanelUI;
    }

    public ComponentUI getRadioButtonUI() {
        if (radioButtonUI == null) {
            radioButtonUI = new SeahorseRadioButtonUI(laf);
        }
        return radioButtonUI;
    }

    /**
     * Cached apart from radioButtonUI, so check boxes and radio buttons get two different delegate
     * objects.
     */
    public ComponentUI getCheckBoxUI() {
        if (checkBoxUI == null) {
            checkBoxUI = new SeahorseCheckBoxUI(laf);
        }

        return checkBoxUI;
    }

    public ComponentUI getToggleUI() {
        if (toggleUI == null) {
            toggleUI = new SeahorseToggleUI(laf);
        }

        return toggleUI;
    }

    public ComponentUI getSeparatorUI() {
        if (separatorUI == null) {
            separatorUI = new SeahorseSeparatorUI(laf);
        }

        return separatorUI;
    }

    /**
     * Kept apart from separatorUI, so the plain and labeled separator delegates are distinct
     * objects, each created once.
     */
    public ComponentUI getLabeledSeparatorUI() {
        if (labeledSeparatorUI == null) {
            labeledSeparatorUI = new SeahorseLabeledSeparatorUI(laf);
        }

        return labeledSeparatorUI;
    }

    public ComponentUI getSplitPaneUI() {
        if (splitPaneUI == null) {
            splitPaneUI = new SeahorseSplitPaneUI(laf);
        }

        return splitPaneUI;
    }

    public ComponentUI getViewportUI() {
        if (viewportUI == null) {
            viewportUI = new SeahorseViewportUI(laf);
        }

        return viewportUI;
    }

    public ComponentUI getToggleArrowButtonUI() {
        if (toggleArrowButtonUI == null) {
            toggleArrowButtonUI = new SeahorseToggleArrowButtonUI(laf);
        }
        return toggleArrowButtonUI;
    }

    public ComponentUI getMigCalendarUI() {
        if (migCalendarUI == null) {
            migCalendarUI = new SeahorseMigCalendarUI(laf);
        }
        return migCalendarUI;
    }

    /**
     * Unlike the other getters, this one creates its delegate with no look-and-feel argument.
     */
    public ComponentUI getColorChooserUI() {
        if (colorChooserUI == null) {
            colorChooserUI = new SeahorseColorChooserUI();
        }
        return colorChooserUI;
    }

    /**
     * Backed by the menuLikeButtonUI field, not a field named after this getter; keep the two
     * together when renaming either.
     */
    public ComponentUI getButtonWithExtraIconUI() {
        if (menuLikeButtonUI == null) {
            menuLikeButtonUI = new SeahorseButtonWithExtraIconUI(laf);
        }
        return menuLikeButtonUI;
    }

    /**
     * Cached in coloredPercentBarUI; unlike the other getters, this getter's name carries the
     * Seahorse prefix.
     */
    public ComponentUI getSeahorseColoredPercentBarUI() {
        if (coloredPercentBarUI == null) {
            coloredPercentBarUI = new SeahorseColoredPercentBarUI(laf);
        }
        return coloredPercentBarUI;
    }

    /**
     * The styled button, check box and label delegates have their own fields, so this getter and
     * getButtonUI return two distinct objects.
     */
    public ComponentUI getSchwabButtonUI() {
        if (schwabButtonUI == null) {
            schwabButtonUI = new SchwabButtonUI(laf);
        }
        return schwabButtonUI;
    }

    public ComponentUI getSchwabCheckBoxUI() {
        if (schwabCheckBoxUI == null) {
            schwabCheckBoxUI = new SchwabCheckBoxUI(laf);
        }
        return schwabCheckBoxUI;
    }

    /**
     * A new kind needs its own field and a getter with the same null check, since there is no
     * shared map to register it in.
     */
    public ComponentUI getSchwabLabelUI() {
        if (schwabLabelUI == null) {
            schwabLabelUI = new SchwabLabelUI(laf);
        }
        return schwabLabelUI;
    }
}
