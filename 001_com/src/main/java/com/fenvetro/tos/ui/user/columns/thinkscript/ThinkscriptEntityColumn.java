/*
 * Provides a quote-table column whose cell values, sort keys, export cells and colors come from a
 * thinkScript study, identified by one stored formula-and-aggregation-period string. Columns come
 * from the nested factory: the static helpers wrap one factory per study in the all-studies group,
 * or one factory for a given context's public script. When no configuration is given, the factory
 * builds a default formula. Value and sort lookups go through ThinkScriptColumnsHelper with the
 * stored string, while cell colors come from ScriptCalculatorCentral results. The labels and the
 * parameter wizard model reparse that same string into study, parameters, plot and period.
 */
package com.fenvetro.tos.ui.user.columns.thinkscript;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ComplexityIconWithTooltipHeaderRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ColumnComplexityCache;
import com.fenvetro.tos.thinkscript.ComplexityType;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.TSResult;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.scanner.StudyParametersWizardPanelModel;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorCentral;
import com.fenvetro.tos.ui.user.centrals.PublicScriptAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntitySupplier;
import com.fenvetro.tos.ui.user.columns.ConstructibleEntityColumn;
import com.fenvetro.tos.ui.user.columns.EntityColumnFactory;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.thinkscript.highlowgraph.HighLowGraphColumn;
import com.fenvetro.tos.ui.user.fullquote.ColumnWithCustomInputs;
import com.fenvetro.tos.ui.user.fullquote.ThinkscriptPopup;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnComparator;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;
import com.fenvetro.tos.ui.user.util.dde.ComDataProvider;
import com.fenvetro.tos.ui.user.util.dde.DDELinkExporter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.dxfeed.event.candle.CandlePrice;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThinkscriptEntityColumn extends TosAbstractEntityColumn<FullQuoteEntity> implements ConfigurableThinkscript, ColumnWithCustomInputs {
    /**
     * Never null; it is the key for value lookups and serialization. The setter reassigns it and
     * calls ComDataProvider.updateColumn.
     */
    @NotNull
    private String formulaAndAggregationPeriod;
    /**
     * A non-null context makes the column a public script (see isPublicScript); factories built
     * without a context pass null here.
     */
    protected final ContextDescriptor cd;
    /**
     * Created lazily on the first getPopup call with that call's context and reused afterwards,
     * even if a later call passes a different context.
     */
    private FormPopupMenu inputs;

    /**
     * Each study in the all-studies group becomes a context-free factory wrapped in a
     * ConstructibleEntityColumn. Collectors.toMap has no merge function here, so two entries with
     * the same getName result throw IllegalStateException.
     */
    public static Map<String, TosEntityColumn<FullQuoteEntity>> getThinkscriptColumns() {
        return ThinkScriptColumnsHelper.getPredefinedScripts().getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME).stream()
            .map(ThinkscriptColumnFactory::new)
            .<TosEntityColumn<FullQuoteEntity>>map(ConstructibleEntityColumn::new)
            .collect(Collectors.toMap(EntityColumn::getName, Function.identity()));
    }

    /**
     * The given context is kept in the factory, so columns it builds count as public scripts
     * whenever cd is non-null.
     */
    public static TosEntityColumn<FullQuoteEntity> getThinkscriptColumn(ContextDescriptor cd, String script) {
        return new ConstructibleEntityColumn<>(new ThinkscriptColumnFactory(cd, script));
    }

    protected ThinkscriptEntityColumn(ContextDescriptor cd, String studyName, @NotNull String formulaAndAggregationPeriod, boolean update) {
        this(cd, studyName, formulaAndAggregationPeriod, SwingConstants.RIGHT, update);
    }

    protected ThinkscriptEntityColumn(ContextDescriptor cd, String studyName, @NotNull String formulaAndAggregationPeriod, int alignment, boolean update) {
        super(studyName, studyName, ColumnCategory.THINKSCRIPT_PREDEFINED, true, alignment, true, null);
        setComparators(new TosColumnComparator<>(this, true), new TosColumnComparator<>(this, false));
        this.formulaAndAggregationPeriod = formulaAndAggregationPeriod;
        this.cd = cd;
        // update is false for copies made by getColumnForTable and for factory columns built
        // without a configuration, so those are not passed to ComDataProvider here.
        if (update) {
            ComDataProvider.updateColumn(this);
        }
    }

    @Override
    public String getSerializationString() {
        // getColumnName strips ConfiguredEntityColumn.TS_PREFIX_LENGTH characters from strings
        // starting with this prefix, which is how a serialized column is turned back into its
        // study name.
        return "THINKSCRIPT_PREDEFINED_" + formulaAndAggregationPeriod;
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, FullQuoteEntity entity, int offset) {
        // Empty rows yield null, which export turns into an empty cell.
        if (entity == null || entity.isEmpty()) {
            return null;
        }

        return ThinkScriptColumnsHelper.getPredefinedScriptValue(cd, entity.getFullQuote(), formulaAndAggregationPeriod);
    }

    @Override
    public ComparableValue getComparableAt(FullQuoteEntity entity, ComparableValue value) {
        if (entity == null || entity.isEmpty()) {
            // Empty rows sort as NA rather than null. The context for the lookup comes from the
            // ComparableValue because this method receives none.
            return value.setNA();
        }
        return value.set(ThinkScriptColumnsHelper.getPredefinedScriptValue(value.getContextDescriptor(), entity.getFullQuote(), formulaAndAggregationPeriod));
    }

    @Override
    public boolean isExportable() {
        return true;
    }

    @Override
    public void export(ContextDescriptor cd, FullQuoteEntity entity, int offset, Exporter exporter) {
        final CellStyle style = CellStyle.NORMAL;
        Object item = getValueAt(cd, entity, offset);
        if (item == null) {
            exporter.addEmptyCell(CellStyle.NORMAL);
        } else if (exporter instanceof DDELinkExporter) {
            ((DDELinkExporter) exporter).addLink(style, getName(), entity.getSymbol());
        } else if (item instanceof FormattedValue) {
            ((FormattedValue) item).exportTo(style, exporter);
        } else {
            exporter.addTextCell(style, item.toString());
        }
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<FullQuoteEntity> table) {
        super.setupTableColumn(column, table);
        column.setMinWidth(20);
        // The renderer gets a method reference, so the complexity is read from the cache whenever
        // the renderer calls it rather than fixed at setup.
        column.setHeaderRenderer(new ComplexityIconWithTooltipHeaderRenderer(getGuiName(), this::getColumnComplexity));
    }

    public ComplexityType getColumnComplexity() {
        // The cache is keyed by column name, so columns sharing a name report the same complexity.
        return ColumnComplexityCache.getColumnComplexity(getName());
    }

    @Override
    public String getToolTipText(ContextDescriptor cd, FullQuoteEntity node, int offset) {
        // For complex scripts every cell shows the complexity message instead of the usual
        // tooltip.
        return getColumnComplexity() == ComplexityType.COMPLEX ?
            ComplexityIconWithTooltipHeaderRenderer.setScriptComplexityMessage(getGuiName()) :
            super.getToolTipText(cd, node, offset);
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
        NodeTable<FullQuoteEntity> table, boolean isSelected, boolean hasFocus,
        int row, int column, Object value)
    {
        ResourceGetter<? extends ComponentColorScheme> defaultScheme = super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);

        // The inherited scheme serves as the fallback for every case the script colors do not
        // cover.
        return getColorSchemeForScriptColumn(defaultScheme, table, isSelected, row, column);
    }

    /**
     * The default scheme is returned when the row is selected, has no entity, the context has no
     * calculator, or no subscription string exists. Otherwise the result's background and
     * foreground are resolved lazily through suppliers. Being static, it finds the column through
     * the table's column list rather than using this instance.
     */
    private static ResourceGetter<? extends ComponentColorScheme> getColorSchemeForScriptColumn(
        ResourceGetter<? extends ComponentColorScheme> defaultScheme,
        NodeTable<? extends FullQuoteEntitySupplier> table, boolean isSelected, int row, int column)
    {
        // Selection highlighting takes priority over script colors.
        if (isSelected)
            return defaultScheme;

        CdNodeTable<FullQuoteEntitySupplier> cqt = (CdNodeTable<FullQuoteEntitySupplier>) table; // warning
        // The row's entity is asked for the quote at that row's offset, so rows with offsets
        // resolve to the shifted quote.
        FullQuoteEntity fullQuoteEntity = cqt.getEntity(row).getFullQuoteEntity(cqt.getOffset(row));
        if (fullQuoteEntity == null)
            return defaultScheme;

        ContextDescriptor cd = cqt.getContextDescriptor();
        ScriptCalculatorCentral scc = ScriptCalculatorCentral.lookup(cd);

        if (scc == null)
            return defaultScheme;

        String symbol = fullQuoteEntity.getFullQuote().getSymbol();
        // The view index is converted to the model index before indexing the column list, so
        // dragging columns into a new order still picks the right column.
        int fixedIndex = table.getColumnModel().getColumn(column).getModelIndex();
        EntityColumn<?> entityColumn = table.getColumnList().get(fixedIndex);

        String symbolAndExpression = ThinkScriptColumnsHelper.getSubscriptionString(cd, entityColumn, symbol);

        if (symbolAndExpression == null)
            return defaultScheme;
        // The result is fetched once, when the scheme is built; the suppliers below read its
        // colors only when the scheme is asked for them.
        TSResult result = scc.getResult(symbolAndExpression);

        // index -101 / -100 means no custom background / foreground, so the default scheme's color is used
        return new SingleResourceGetter<>(laf -> new ComponentColorSchemeImpl(
            () -> result.getBackground().getIndex() == -101 ?
                ((ComponentColorScheme)LAFUtil.resolve(laf, defaultScheme)).getBackgroundColor() :
                toColor(result.getBackground()),
            () -> result.getForeground().getIndex() == -100 ?
                ((ComponentColorScheme)LAFUtil.resolve(laf, defaultScheme)).getForegroundColor() :
                toColor(result.getForeground())));
    }

    /**
     * Index 0 skips the look-and-feel palette. Any other index is looked up in the thinkScript
     * palette, and the color stored in the CustomColor is used only when that lookup returns null.
     */
    public static Color toColor(CustomColor cc) {
        var lafColor = cc.getIndex() == 0 ? null : ChartLookAndFeel.getLookAndFeel().getThinkScriptLaf().getColor(null, cc.getIndex());
        if (lafColor != null)
            return lafColor;
        return cc.getColor();
    }

    @Override
    public FormPopupMenu getPopup(ContextDescriptor cd) {
        if (inputs == null) {
            inputs = (FormPopupMenu) UIName.set(new ThinkscriptPopup(cd, this), "ThinkscriptEntityColumn.1");
        }
        return inputs;
    }

    public Collection<String> getLabels() {
        Collection<String> paramList = new ArrayList<>();
        // Parsed from the stored string each call, so labels follow the latest
        // setFormulaAndAggregationPeriod.
        ThinkScriptRequest request = ThinkScriptRequest.parse(getFormulaAndAggregationPeriod());
        StudyParametersWizardPanelModel parameterModel = getStudyParametersModel(request);
        // With no model or no script instance the list stays empty, and the customization label
        // becomes an empty string.
        if (parameterModel != null && parameterModel.getInstance() != null) {
            String aggregationPeriodShortName = request.getAggregationPeriod().getShortName();
            // First token is the period short name plus ';', with the plot name and another ';'
            // appended when a plot is set. For a period P and plot X this gives "P;X;".
            String apAndPlotLabel = aggregationPeriodShortName + ";";
            if (parameterModel.getInitialExpression().plot != null) {
                apAndPlotLabel += parameterModel.getInitialExpression().plot + ";";
            }
            paramList.add(apAndPlotLabel);
            var script = parameterModel.getInstance();
            // Each input adds two tokens in metadata order, its readable name with ':' and its
            // value with ';'. An input valued 10 adds "...:" and then "10;".
            for (String inputName : script.takeMetaInfo().getOrderedInputNames()) {
                paramList.add(IdentifierUtils.convertInputNameToReadableName(inputName) + ":");
                paramList.add(script.getInputValue(inputName).getStringRepresentation() + ";");
            }
        }
        return paramList;
    }

    @Override
    public StudyParametersWizardPanelModel getStudyParametersModel(ThinkScriptRequest request) {
        // The request is rejoined as escaped formula;period, the stored form, so the expression
        // parser sees the study name, parameters and plot together.
        AlertExpression expression = ExpressionParser.parse(request.getEscapedFormula() + ";" + request.getAggregationPeriod());
        // Stays null when parsing fails or no script matches, and then the method returns null.
        ScriptDefinition definition = null;
        if (expression != null) {
            // Public scripts are looked up by study name as custom-column scripts and rebuilt from
            // their name and body; otherwise a predefined study of that name is used.
            if (isPublicScript()) {
                PublicScript publicScript = PublicScriptAgent.getPublicScript(cd, expression.study, PublicScript.ScriptType.CUSTOM_COLUMN);
                if (publicScript != null) {
                    definition = new ScriptDefinition(publicScript.getName(), publicScript.getBody());
                }
            } else {
                definition = ThinkScriptUtils.getPreDefinedStudyByName(expression.study);
            }
        }
        return definition == null ? null : new StudyParametersWizardPanelModel(definition, expression.parametersString, expression.plot);
    }

    @Override
    public String getCustomizationLabel() {
        // Tokens are joined with single spaces, so "P;" and one input give "P; name: 10;".
        return String.join(" ", getLabels());
    }

    @Override
    public boolean isPublicScript() {
        // Public-script status depends only on whether a context was supplied.
        return cd != null;
    }

    @Override
    public String getScriptName() {
        return columnName;
    }

    @Override
    @NotNull
    public String getFormulaAndAggregationPeriod() {
        return formulaAndAggregationPeriod;
    }

    @Override
    public void setFormulaAndAggregationPeriod(@NotNull String formulaAndAggregationPeriod) {
        this.formulaAndAggregationPeriod = formulaAndAggregationPeriod;
        ComDataProvider.updateColumn(this);
    }

    public static String getColumnName(String formula) {
        // The serialized form may arrive with its prefix, so it is stripped before parsing.
        formula = formula.startsWith("THINKSCRIPT_PREDEFINED_") ? formula.substring(ConfiguredEntityColumn.TS_PREFIX_LENGTH) : formula;
        ThinkScriptRequest request = ThinkScriptRequest.parse(formula);
        String column = request.getFormula();
        // The name is the formula up to its first '('. If there is none, or '(' is the first
        // character, the whole formula is kept, so "Foo(1,2)" gives "Foo" before the reference
        // keyword is removed.
        int index = column.indexOf('(');
        return ConfiguredEntityColumn.removeReferenceKeyword(column.substring(0, index > 0 ? index : column.length()));
    }

    @Override
    public EntityColumn<FullQuoteEntity> getColumnForTable() {
        // The copy has the same context, GUI name and formula but is built with update false, so
        // it is not passed to ComDataProvider.
        return new ThinkscriptEntityColumn(cd, getGuiName(), getFormulaAndAggregationPeriod(), false);
    }

    /**
     * Builds columns for one study name, which serves as both name and GUI name. A null context
     * makes the columns predefined rather than public scripts.
     */
    protected static class ThinkscriptColumnFactory implements EntityColumnFactory<FullQuoteEntity> {
        private final String script;

        protected ContextDescriptor cd;

        protected ThinkscriptColumnFactory(String script) {
            this.script = script;
            this.cd = null;
        }

        protected ThinkscriptColumnFactory(ContextDescriptor cd, String script) {
            this.cd = cd;
            this.script = script;
        }

        @Override
        public String getName() {
            return script;
        }

        @Override
        public String getGuiName() {
            return script;
        }

        @Override
        public ColumnCategory getCategory() {
            return ColumnCategory.THINKSCRIPT_PREDEFINED;
        }

        @Override
        public EntityColumn<FullQuoteEntity> getColumn() {
            return getColumn(null);
        }

        @Override
        public EntityColumn<FullQuoteEntity> getColumn(@Nullable String configuration) {
            // A null or empty configuration is replaced by the default formula, and the column is
            // then built with update false.
            boolean emptyConfiguration = (configuration == null || configuration.isEmpty());
            if (emptyConfiguration) {
                configuration = getFormula();
            }
            // The study named HighLowGraph gets its own column type; every other name gets the
            // generic column.
            if ("HighLowGraph".equals(script)) {
                return new HighLowGraphColumn(cd, script, configuration, !emptyConfiguration);
            }
            return new ThinkscriptEntityColumn(cd, script, configuration, !emptyConfiguration);
        }

        /**
         * With a context and a matching public script, the formula uses last-price attributes with
         * the script's isTho flag, the call script + "()" and the script's own aggregation period.
         * In every other case it uses the call with the reference keyword added and a daily
         * period.
         */
        private String getFormula() {
            if (cd != null) {
                PublicScript publicScript = PublicScriptAgent.getPublicScript(cd, script, PublicScript.ScriptType.CUSTOM_COLUMN);
                if (publicScript != null) {
                    String attributes = ThinkScriptRequest.buildRequestAttributesString(CandlePrice.LAST, publicScript.isTho());
                    return ThinkScriptRequest.toString(attributes, script + "()", publicScript.getAggregationPeriod());
                }
            }
            // Also reached when a context exists but no public script of that name is found.
            return ThinkScriptRequest.toString(FullQuoteBetaAgent.addReferenceKeyword(script + "()"), ChartAggregationPeriod.DAY);
        }
    }
}
