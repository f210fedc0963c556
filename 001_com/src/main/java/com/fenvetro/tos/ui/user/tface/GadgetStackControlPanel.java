/*
 * Builds the control strip shown at the top of a gadget stack, with collapse, add and customize
 * buttons on the left and scroll up/down buttons on the right. The panel is the action listener
 * for all five buttons, and actionPerformed tells them apart by comparing the event source to each
 * stored field. Collapse and customize write flags into the context descriptor, while add and the
 * two scroll buttons call back into the owning GadgetStackPanel. This panel does not work out
 * whether the scroll and add buttons should be enabled; outside callers set that through the three
 * setter methods.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.Rounding;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.gadgets.config.GadgetSectionsConfigPanel;
import com.fenvetro.tos.ui.user.tface.gadgetpanelbuttons.GadgetPanelControlButton;
import com.fenvetro.tos.ui.user.tface.gadgetpanelbuttons.GadgetsCollapseButton;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class GadgetStackControlPanel extends CustomPanel implements ActionListener {
    private static final String ADD_GADGET = LocalizerHook.getString_u("userbase.tface.GadgetStackControlPanel.AddGadget", "Add Gadget");
    private static final String CUSTOMIZE_HINT = LocalizerHook.getString_u("userbase.tface.GadgetStackControlPanel.CustomizeHint", "Customize Gadgets");

    /**
     * Fixed width for the two scroll buttons, in the units used by the button size scheme.
     */
    private static final float SCROLL_BUTTONS_WIDTH = 5;
    /**
     * The size scheme is built from the look and feel: a fixed narrow width, the header height, no
     * focus arc and no rounding, so the scroll buttons fit flush inside the title bar.
     */
    private static final ResourceGetter<ButtonSizeScheme> SCROLL_BUTTONS_SIZE_SCHEME_GETTER =
        new SingleResourceGetter(laf -> new ButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return SCROLL_BUTTONS_WIDTH;
            }

            @Override
            public Float getButtonHeight() {
                return laf.getControlsSizeScheme().getHeaderSizeScheme().getHeight();
            }

            @Override
            public Float getFocusArcMultiplier() {
                return 0F;
            }

            @Override
            public Rounding getRounding() {
                return Rounding.NONE;
            }
        });

    private static final SimpleBackgroundPanelResourceGetter COLOR_SCHEME_GETTER = new SimpleBackgroundPanelResourceGetter(ColorKey.D_108, ColorKey.B_207);
    /**
     * Only the top edge of the matte border gets this width; the other three edges are zero.
     */
    private static final float BORDER_WIDTH = 0.2f;
    private static final SimpleColorGetter BORDER_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_108, ColorKey.B_231);

    public static final String REACHED_THE_MAXIMUM_NUMBER_OF_GADGETS =
            LocalizerHook.getString_u("userbase.tface.GadgetStackControlPanel.ReachedTheMaximumNumberOfGadgets", "You have reached the maximum number of gadgets");
    public static final String SCROLL_UP = LocalizerHook.getString_u("userbase.tface.GadgetStackControlPanel.ScrollUp", "Scroll up");
    public static final String SCROLL_DOWN = LocalizerHook.getString_u("userbase.tface.GadgetStackControlPanel.ScrollDown", "Scroll down");


    private final ContextDescriptor cd;
    private final GadgetStackPanel gadgetStackPanel;

    private JButton collapse;
    private JButton add;
    private JButton customize;
    private CustomButton scrollUp;
    private CustomButton scrollDown;

    /**
     * gadgetStackPanel must not be null, because initComponents reads its fixed and scrollable
     * gadget areas while the panel is being built.
     */
    public GadgetStackControlPanel(ContextDescriptor cd, GadgetStackPanel gadgetStackPanel) {
        super(new BorderLayout());
        this.cd = cd;
        this.gadgetStackPanel = gadgetStackPanel;

        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        setBorder(new SeahorseMatteBorder(BORDER_WIDTH, 0f, 0f, 0f, BORDER_COLOR_GETTER));

        // initComponents must run first, since layoutComponents adds the button fields to the
        // title panel and they would still be null otherwise.
        initComponents();
        layoutComponents();
    }


    private void initComponents() {
        collapse = UIName.set(new GadgetsCollapseButton(this), "GadgetStackControlPanel.2");
        // The override keeps the tooltip in step with the enabled state, showing the add hint when
        // enabled and the maximum-reached message when disabled.
        add = UIName.set(new GadgetPanelControlButton(IconFontCharacter.ADD, ADD_GADGET, this) {
                            @Override
                            public void setEnabled(boolean b) {
                                super.setEnabled(b);
                                if (isEnabled())
                                    add.setToolTipText(ADD_GADGET);
                                else
                                    add.setToolTipText(REACHED_THE_MAXIMUM_NUMBER_OF_GADGETS);
                            }
        }, "GadgetStackControlPanel.6");
        // By this line the field add has been assigned, so calling setEnabled runs the override
        // once and sets the first tooltip.
        add.setEnabled(true);

        customize = UIName.set(new GadgetPanelControlButton(IconFontCharacter.SETTINGS, CUSTOMIZE_HINT, this), "GadgetStackControlPanel.5");
        // Passes the customize button and the stack's fixed and scrollable gadget areas to the
        // sections config panel, together with the context and this panel.
        GadgetSectionsConfigPanel.bind(cd, this, customize, gadgetStackPanel.getFixedGagetsContainer(), gadgetStackPanel.getScrollableGadgetPane());

        scrollUp = UIName.set(new GadgetPanelControlButton(IconFontCharacter.TRIANGLE_UP, SCROLL_UP, this), "GadgetStackControlPanel.4");
        // Only the two scroll buttons get the narrow size scheme; the other buttons keep their
        // default sizing.
        scrollUp.setSizeSchemeGetter(SCROLL_BUTTONS_SIZE_SCHEME_GETTER);

        scrollDown = UIName.set(new GadgetPanelControlButton(IconFontCharacter.TRIANGLE_DOWN, SCROLL_DOWN, this), "GadgetStackControlPanel.3");
        scrollDown.setSizeSchemeGetter(SCROLL_BUTTONS_SIZE_SCHEME_GETTER);
    }

    private void layoutComponents() {
        // The buttons are added in order, giving collapse, add, customize on the left and scroll
        // up then scroll down on the right.
        DefaultTitlePanel panel = UIName.set(new DefaultTitlePanel(), "GadgetStackControlPanel.1");
        panel.addToTheLeft(collapse);
        panel.addToTheLeft(add);
        panel.addToTheLeft(customize);
        panel.addToTheRight(scrollUp);
        panel.addToTheRight(scrollDown);
        add(panel, BorderLayout.CENTER);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == collapse) {
            // Collapse only ever sets the headline flag to true; nothing in this class sets it
            // back.
            DesktopUtils.DESKTOP_HEADLINE.setValue(cd, true);
        } else if (e.getSource() == add) {
            gadgetStackPanel.addNewGadget(null, true);
        } else if (e.getSource() == customize) {
            // Each click reads the current customization flag and stores its negation, so two
            // clicks bring it back to where it started.
            Util.CUSTOMIZATION_MODE_KEY.setValue(cd, !Util.CUSTOMIZATION_MODE_KEY.getValue(cd));
        } else if (e.getSource() == scrollUp) {
            gadgetStackPanel.scrollUp();
        } else if (e.getSource() == scrollDown) {
            gadgetStackPanel.scrollDown();
        }
    }

    /**
     * Enabled state for the scroll buttons comes from outside; this panel does not track where the
     * stack is scrolled to.
     */
    public void setScrollUpEnabled(boolean enabled) {
        scrollUp.setEnabled(enabled);
    }

    public void setScrollDownEnabled(boolean enabled) {
        scrollDown.setEnabled(enabled);
    }

    /**
     * Goes through the overridden setEnabled, so the add button's tooltip changes along with its
     * state.
     */
    public void setAddEnabled(boolean enabled) {
        add.setEnabled(enabled);
    }

}
