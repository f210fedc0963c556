/*
 * Shows a generated paragraph about the company's main division above a centred placeholder for
 * forecasts. A module listener rebuilds the paragraph from the module's tree data each time a
 * non-null module arrives. The text comes from localized templates filled with the company name
 * for the context's symbol, the chosen division node's text and its percentage of the root.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.trefis.model.ModuleListener;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.sankeychart.SankeyChartParams;
import com.fenvetro.tos.ui.user.trefis.sankeychart.SankeyNodeDescComparator;
import com.insightguru.ameritrade.SankeyNode;
import com.insightguru.ameritrade.TrefisModule;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;

public class DriversPanelStub extends JPanel {

    /**
     * Arguments are the company name, the main node's text and the formatted percentage, in that
     * order.
     */
    private static final String GENERIC_TEXT_TEMPLATE =
            LocalizerHook.getString_u("userbase.trefis.interactivechart.trefis.DriversPanelStub.GenericTextTemplate",
                    "For %1$s, %2$s is %3$s of the Trefis stock price estimate, and is the most important division.");
    private static final String GENERIC_TEXT_IS_PART_OF_TEMPLATE =
            LocalizerHook.getString_u("userbase.trefis.interactivechart.trefis.DriversPanelStub.GenericTextIsPartOfTemplate",
                    " %1$s is part of the larger %2$s Capital business.");
    private static final String GENERIC_TEXT_VALUE_OF_COMPANY_TEMPLATE =
            LocalizerHook.getString_u("userbase.trefis.interactivechart.trefis.DriversPanelStub.GenericTextValueOfCompanyTemplate",
                    "The value of a company is the sum of the values of its divisions, plus cash, minus debt.\n\n");

    private static final String FORECASTS_TEXT =
            LocalizerHook.getString_u("userbase.trefis.interactivechart.trefis.DriversPanelStub.ForecastsText",
                    "Forecasts for a selected division will appear here");
    
    /**
     * getBiggestNode sorts with this comparator and takes the first element.
     */
    private static final Comparator<SankeyNode> NODE_COMPARATOR = new SankeyNodeDescComparator();

    /**
     * One shared getter colours both the generated text and the placeholder label.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_140, ColorKey.B_233);

    public DriversPanelStub(final TrefisModel trefisModel) {
        super(new BorderLayout());

        final MultilineLabel genericCompanyTextLabel = UIName.set(new MultilineLabel(), "DriversPanelStub.3");
        genericCompanyTextLabel.setComponentColorSchemeGetter(COLOR_SCHEME_GETTER);
        genericCompanyTextLabel.setBorder(new SeahorseEmptyBorder(1.5625f, 0.8f, 1.5625f, 0.8f));
        trefisModel.addModuleListener(new ModuleListener() {
            @Override
            public void moduleUpdated(final TrefisModule trefisModule) {
                // A null module leaves the previous text in place.
                if (trefisModule != null) {
                    genericCompanyTextLabel.setText(getGenericCompanyText(trefisModel, trefisModule));
                }
            }
        });

        add(genericCompanyTextLabel, BorderLayout.NORTH);
        add(getForecastsLabelPanel(), BorderLayout.CENTER);
    }

    private static JPanel getForecastsLabelPanel() {
        final CustomLabel forecastsLabel = UIName.set(new CustomLabel(FORECASTS_TEXT), "DriversPanelStub.2");
        forecastsLabel.setColorSchemeGetter(COLOR_SCHEME_GETTER);
        JPanel forecastsLabelPanel = UIName.set(new JPanel(new GridBagLayout()), "DriversPanelStub.1");
        forecastsLabelPanel.add(forecastsLabel, new GridBagConstraints());
        return forecastsLabelPanel;
    }

    public String getGenericCompanyText(final TrefisModel trefisModel, final TrefisModule trefisModule) {
        // With no symbol list central for this context the text is empty, and no tree data is
        // read.
        TrefisSymbolListCentral central = TrefisSymbolListCentral.lookup(trefisModel.getContextDescriptor());
        if (central == null) {
            return "";
        }

        String symbol = SymbolProperty.KEY.getValue(trefisModel.getContextDescriptor());
        String companyName = central.getCompanyName(symbol);

        // The text always starts with the paragraph about company value, which is also the whole
        // result when the root has no children.
        StringBuilder result = new StringBuilder(GENERIC_TEXT_VALUE_OF_COMPANY_TEMPLATE);
        SankeyNode rootNode = trefisModule.getTreeData();
        List<SankeyNode> firstLevelNodes = rootNode.getChildren();
        if (firstLevelNodes.isEmpty()) {
            return result.toString();
        }

        // The division is picked at two levels: first the leading first-level node, then the
        // leading child of that node, or the node itself if it has no children. For example, with
        // root children [A, B] where A comes first and has children [A1, A2] with A1 first,
        // mainNode is A1 and parentNode is A.
        SankeyNode parentNode = getBiggestNode(firstLevelNodes);

        SankeyNode mainNode = parentNode.getChildren().isEmpty() ?
                parentNode : getBiggestNode(parentNode.getChildren());

        // The formatter takes and returns arrays, so the single value is wrapped in an array and
        // the first element is taken back.
        String value = TrefisUtils.SANKEY_PERCENT_VALUE_FORMATTER.format(
                new double[] {SankeyChartParams.getUserPercentValue(rootNode, mainNode)})[0];

        String genericText = String.format(GENERIC_TEXT_TEMPLATE,
                companyName, mainNode.getText(), value);

        result.append(genericText);
        // The part-of sentence is only added when the main node is a child of the first-level
        // node, as in the A1 and A example.
        if (mainNode != parentNode) {
            result.append(String.format(GENERIC_TEXT_IS_PART_OF_TEMPLATE, mainNode.getText(), parentNode.getText()));
        }

        return result.toString();
    }

    /**
     * Returns null only for an empty list, which never happens from getGenericCompanyText because
     * both of its calls are preceded by emptiness checks.
     */
    private static SankeyNode getBiggestNode(List<SankeyNode> nodesList) {
        if (nodesList.isEmpty()) {
            return null;
        }
        // Sorts the passed list in place, so the order of the list supplied by the node is changed
        // as well.
        Collections.sort(nodesList, NODE_COMPARATOR);
        return nodesList.get(0);
    }
}
