/*
 * Draws the inside of a chart block, which, while the node's user value differs from the model's
 * value, shows the percentage change and a close button. The content panel is built once and
 * attached or detached by update, and the button resets the node in the model.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.util.CommonFormatters;
import com.insightguru.ameritrade.SankeyNode;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings({"serial", "unchecked"})
public class SankeyChartBlockPanel extends CustomPanel implements ActionListener {

    public static final ResourceGetter<ComponentColorScheme> BLOCK_TEXT_COLOR_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_201);
    // The dark theme reuses the standard icon-button scheme; the bright theme draws the icon from
    // one palette colour, using factor 0.4 normally and 0.7 on hover.
    public static final ResourceGetter<ButtonColorScheme> CANCEL_BUTTON_COLOR_SCHEME =
        new ResourceGetter<ButtonColorScheme>() {
            @Override
            public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return laf.getColorScheme().getIconButtonColorScheme();
            }

            @Override
            public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightIconButtonColorScheme(laf.getColorPalette(), laf.getColorScheme().getFocusColorScheme()) {
                    @Override
                    public Color getIconColor() {
                        return colorPalette.getColor(ColorKey.B_201, 0.4f);
                    }

                    @Override
                    public Color getIconHoverColor() {
                        return colorPalette.getColor(ColorKey.B_201, 0.7f);
                    }
                };
            }
        };

    private final TrefisModel model;
    private final SankeyNode node;
    private final CustomLabel label;
    private final JPanel content;

    // The supplied listener is attached to the close button so the caller still receives enter and
    // exit events while the pointer is over it.
    SankeyChartBlockPanel(TrefisModel model, SankeyNode node, MouseListener cancelButtonMouseListener) {
        super(new MigLayout("fill, ins 0 2 0 2"));

        this.model = model;
        this.node = node;

        label = UIName.set(new CustomLabel((String) null, 0), "SankeyChartBlockPanel.3");
        label.setFontSettings(new FontSettings(FontSize.SMALL));
        label.setColorSchemeGetter(BLOCK_TEXT_COLOR_GETTER);

        // Holds the change label and close button; it is not added here, so a new block shows
        // nothing until update finds the node modified.
        content = UIName.set(new JPanel(new MigLayout("filly, align center, ins 0, gap 0")), "SankeyChartBlockPanel.1");
        content.setOpaque(false);
        content.add(label, "growx, wmin 0px");

        IconButton cancelNodeButton = UIName.set(new IconButton(IconFontCharacter.CLOSE),
            "SankeyChartBlockPanel.2");
        cancelNodeButton.setColorSchemeGetter(CANCEL_BUTTON_COLOR_SCHEME);
        cancelNodeButton.addActionListener(this);
        cancelNodeButton.addMouseListener(cancelButtonMouseListener);
        content.add(cancelNodeButton, "aligny center, gapleft 3px, gapbottom 1px");
    }

    // Must be called after values change. The change is relative to the model value: a model value
    // of 200 and a user value of 250 give 0.25. A model value of 0 passes NaN to the formatter.
    void update() {
        if (model.isNodeModified(node)) {
            double trefisValue = node.getTrefisValue();
            double change = trefisValue == 0 ? Double.NaN : (node.getUserValue() - trefisValue) / trefisValue;
            label.setText(CommonFormatters.formatPercentChange(change));
            // show the change label only while the node is modified
            if (content.getParent() == null) {
                add(content, "align center, grow, wmin 0px");
            }
        } else {
            // Removing content that is not attached does nothing, so unmodified nodes can be
            // updated repeatedly.
            remove(content);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        model.resetNode(node);
    }
}
