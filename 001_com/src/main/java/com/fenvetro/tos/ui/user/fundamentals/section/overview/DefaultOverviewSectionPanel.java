/*
 * Overview section for symbols that lack this data. The bottom area is a centered, fixed-height
 * notice saying the data applies only to stock, futures and ETF symbols, and exporting that area
 * writes nothing. The context descriptor is passed unchanged to the base section panel.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class DefaultOverviewSectionPanel extends OverviewSectionPanel {
    private static final String NO_DATA_MESSAGE = LocalizerHook.getString_u(
        "userbase.fundamentals.section.overview.DefaultOverviewSectionPanel.NoDataMessage",
        "This data is only available for stock, futures, and ETF symbols.");
    /**
     * Height of the bottom notice panel, passed as the second value of its layout size scheme. The
     * width value is left null.
     */
    private static final float BOTTOM_COMPONENT_HEIGHT = 10;
    private static final SimpleForegroundLabelResourceGetter MESSAGE_COLOR_SCHEME_GETTER =
        new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_208);

    public DefaultOverviewSectionPanel(ContextDescriptor contextDescriptor) {
        super(contextDescriptor);
    }

    @Override
    protected JComponent getBottomComponent() {
        // Each call builds a new panel and label, so every caller gets its own component.
        CustomPanel bottomPanel = new CustomPanel(new BorderLayout());
        CustomLabel messageLabel = new CustomLabel(NO_DATA_MESSAGE);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setColorSchemeGetter(MESSAGE_COLOR_SCHEME_GETTER);
        bottomPanel.add(messageLabel, BorderLayout.CENTER);
        bottomPanel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, BOTTOM_COMPONENT_HEIGHT));

        return bottomPanel;
    }

    /**
     * Export skips the bottom area because it holds only the fixed notice and no symbol data.
     */
    @Override
    protected void exportBottomComponent(Exporter exporter) {
        // nothing to export
    }
}
