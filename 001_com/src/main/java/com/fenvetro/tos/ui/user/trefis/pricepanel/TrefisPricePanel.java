/*
 * Hosts the price control between an upper and a lower bracket line, and shows nothing while no
 * Trefis module is available. Module updates rebuild the children through initLayout and pass the
 * module on to the control. Changes to the Sankey chart parameters resize the panel's height to
 * match the chart blocks plus the cover height. Line sizes are in font-size units and are turned
 * into pixels for the current look and feel.
 */
package com.fenvetro.tos.ui.user.trefis.pricepanel;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.trefis.model.ModuleListener;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.sankeychart.SankeyChartParams;
import com.insightguru.ameritrade.TrefisModule;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class TrefisPricePanel extends JPanel implements ModuleListener, SankeyChartParams.SnakeyChartParamsListener {
    /**
     * Colour of both bracket lines.
     */
    private static final ResourceGetter<Color> COLOR_GETTER = (ResourceGetter) new SimpleColorGetter(ColorKey.D_128, ColorKey.B_205);

    /**
     * These sizes and insets are font-size units, turned into pixels by
     * LAFUtil.convertFontSizeToPixels.
     */
    private static final float LINE_FS_WIDTH = 0.1f;
    private static final float LINE_FS_INDENT = 2.0f;
    private static final float X_FS_INSET = 1.25f;
    private static final float LINE_END_FS_INSET = 5.0f;

    public static final float LINE_START_FS_INSET = 3.75f;

    private final SankeyChartParams util;
    private final TrefisPriceControl priceControlPanel;

    public TrefisPricePanel(TrefisModel model, SankeyChartParams util) {
        this.util = util;

        // Created once and re-added on every layout rebuild.
        priceControlPanel = UIName.set(new TrefisPriceControl(model), "TrefisPricePanel.1");

        // Starts empty until a module with data arrives.
        initLayout(false);

        model.addAndFireModuleListener(this);
        util.addParamsListener(this);
    }

    @Override
    public void moduleUpdated(TrefisModule trefisModule) {
        // A null module means no data: the panel is emptied and the control is not updated.
        boolean dataAvailable = (trefisModule != null);
        initLayout(dataAvailable);
        if (dataAvailable)
            priceControlPanel.updateLabel(trefisModule);
    }

    @Override
    public void paramsUpdated() {
        // Keeps the width and sets the height to the factorized block height plus the cover inset;
        // for example, 200 plus 20 gives 220.
        setSize(getWidth(), util.factorizeHeight(util.getRelevantBlocksHeight()) +
                yInset());
    }

    /**
     * Rebuilds from scratch each time, so repeated updates never duplicate children. Both lines
     * get weighty 1 and share the spare vertical space, and each gets a top inset equal to the
     * cover height.
     */
    private void initLayout(boolean isDataAvailable) {
        removeAll();

        if (isDataAvailable) {
            setOpaque(false);
            setLayout(new GridBagLayout());

            GridBagConstraints lineGbc = new GridBagConstraints();
            lineGbc.gridwidth = GridBagConstraints.REMAINDER;
            lineGbc.fill = GridBagConstraints.BOTH;
            lineGbc.weighty = 1;
            lineGbc.insets = new Insets(yInset(), 0, 0, 0);

            GridBagConstraints innerGbc = new GridBagConstraints();
            innerGbc.gridwidth = GridBagConstraints.REMAINDER;
            innerGbc.fill = GridBagConstraints.HORIZONTAL;

            // Recomputed on each rebuild, so it follows the current look and feel's font size.
            int leftInset = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), X_FS_INSET);
            innerGbc.insets = new Insets(0, leftInset, 0, 0);

            add(new LineComponent(true), lineGbc);
            add(priceControlPanel, innerGbc);
            add(new LineComponent(false), lineGbc);
        }
        // Updates arrive while the panel is shown, so the new content is laid out and painted.
        revalidate();
        repaint();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // JPanel's constructor calls updateUI before this field is set, hence the null check; the
        // control is updated explicitly because it is not in the tree while there is no data.
        if (priceControlPanel != null)
            LAFUtil.updateComponentTreeUI(priceControlPanel);
    }

    private int yInset() {
        return util.getCoverHeight();
    }

    /**
     * Draws an L-shaped bracket: a vertical stroke at the start inset, then a horizontal stroke to
     * the end inset along the top edge (upper) or the bottom edge (lower).
     */
    private static class LineComponent extends Component {
        private final boolean upper;

        private LineComponent(boolean upper) {
            this.upper = upper;
        }

        @Override
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);

            int x1 = LAFUtil.convertFontSizeToPixels(laf, LINE_START_FS_INSET);
            int x3 = LAFUtil.convertFontSizeToPixels(laf, LINE_END_FS_INSET);
            // The upper line starts one indent above the bottom edge; the lower line starts one
            // indent below the top edge.
            int y1 = upper ? getHeight() - LAFUtil.convertFontSizeToPixels(laf, LINE_FS_INDENT) :
                    LAFUtil.convertFontSizeToPixels(laf, LINE_FS_INDENT);
            int y2 = upper ? 0 : getHeight() - 1;

            g2.setColor(LAFUtil.resolve(laf, COLOR_GETTER));
            g2.setStroke(new BasicStroke(LAFUtil.convertFontSizeToPixels(laf, LINE_FS_WIDTH)));
            g2.drawPolyline(new int[]{x1, x1, x3}, new int[]{y1, y2, y2}, 3);
        }
    }
}
