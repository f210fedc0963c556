/*
 * Skeleton for big-number renderers that show a quote as a value line and an optional change line
 * beneath it; subclasses supply the three components and the data update. initialize must run once
 * before getRendererComponent or update, both of which use the panel it builds;
 * FullQuoteSingleValueRenderer calls it from its constructor.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.quoterender;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultSingleValueRenderer;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Renderer which displays quotes in two lines:
 * <pre>
 * 4 704.37 ?
 * ? 7.3 (0.16%)
 * </pre>
 *
 * @param <K> bean object
 */
public abstract class AbstractQuoteSingleValueRenderer<K> implements BigNumberRenderer<K> {
    protected static final FontSettings VALUE_FONT_SETTINGS = DefaultSingleValueRenderer.DEFAULT_FONT_SETTINGS;
    /**
     * The direction arrow uses the icon font face at the value's default font size.
     */
    protected static final FontSettings DIRECTION_FONT_SETTINGS = new FontSettings(
            FontFace.ICON,
            DefaultSingleValueRenderer.DEFAULT_FONT_SETTINGS.getFontSize()
    );
    protected static final FontSettings CHANGE_FONT_SETTINGS = new FontSettings(FontSize.BIG, FontStyle.BOLD);

    /**
     * Passed to the Seahorse layouts as the gap between the two lines and the gap between the
     * change and percent-change components.
     */
    private static final float VGAP_FS = 0.6f;
    private static final float SECOND_LINE_HGAP_FS = 1f;

    private JPanel content;

    /**
     * Builds and stores the panel; calling it again replaces the panel that getRendererComponent
     * returns. With showChanges false only the value line is added and the two change factories
     * are never called.
     */
    protected JPanel initialize(boolean showChanges) {
        content = UIName.set(new JPanel(), "AbstractQuoteSingleValueRenderer.2");
        content.setLayout(new SeahorseVerticalLineLayout(VGAP_FS, VerticalLineLayout.VAlign.CENTER,
                VerticalLineLayout.HAlign.ALL));

        content.add(createValueComponent());
        if (showChanges) {
            // Leading-aligned single row; container gaps are turned off so only the gap between
            // the two components applies.
            SeahorseOneLineFlowLayout layout = new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEADING, false, true, SECOND_LINE_HGAP_FS, 0);
            layout.setAddContainerGaps(false);
            JPanel secondLine = UIName.set(new JPanel(layout), "AbstractQuoteSingleValueRenderer.1");
            secondLine.add(createChangeComponent());
            secondLine.add(createPercentChangeComponent());
            content.add(secondLine);
        }

        // show that the component can be clicked
        content.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        return content;
    }

    protected abstract JComponent createValueComponent();

    protected abstract JComponent createChangeComponent();

    protected abstract JComponent createPercentChangeComponent();

    protected abstract void doUpdate(K data);

    @Override
    public Component getRendererComponent() {
        return content;
    }

    @Override
    public void update(K data) {
        // Null data hides the whole panel, but doUpdate still runs with null, so subclasses must
        // accept it.
        content.setVisible(data != null);
        doUpdate(data);
    }

}
