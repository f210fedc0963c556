/*
 * Shows a fundamentals section that stacks a historical table above a table of current values,
 * with a horizontal line between them. A title toggle picks between the annual and quarterly
 * historical cards. Two data providers feed the section. Their listeners mark it available once
 * either one delivers, for the symbol, at least one valid entity in the groups the views display.
 * Each symbol change rebuilds the content and views, shows the card matching the toggle, and then
 * subscribes both providers to that one symbol. The toggle position is stored in preferences, and
 * an export writes the shown historical view followed by the current view.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.basicnumbers;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.FundamentalGroup;
import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.FlatToggle;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.separator.SeahorseSeparatorDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.util.TableColorSchemeUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.fundamentals.CurrentData;
import com.fenvetro.tos.ui.user.centrals.fundamentals.CurrentDataProvider;
import com.fenvetro.tos.ui.user.centrals.fundamentals.CurrentEntity;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalsHistoricalEntity;
import com.fenvetro.tos.ui.user.centrals.fundamentals.HistoricalDataEntities;
import com.fenvetro.tos.ui.user.centrals.fundamentals.HistoricalDataProvider;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalNames;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fundamentals.section.AbstractSwitchableSectionPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TradingTime;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class BasicNumbersSectionPanel extends AbstractSwitchableSectionPanel implements ChangeListener {

    /**
     * Section header text, passed to the superclass constructor.
     */
    private static final String TITLE = LocalizerHook
            .getString_u("userbase.fundamentals.section.basicnumbers.BasicNumbersSectionPanel.TitleByNumbers",
                    "By the Numbers");

    /**
     * Prefix of the export title; getTitle in ExportableImpl appends the formatted trading time.
     */
    private static final String FUNDAMENTALS_BASIC_NUMBERS_ON = LocalizerHook
            .getString_u("userbase.fundamentals.section.basicnumbers.ExportableImpl.FundamentalsBasicNumbersOn",
                    "Fundamentals-BasicNumbers on ");

    private static final String FUNDAMENTALS_BASIC_NUMBERS = LocalizerHook
            .getString_u("userbase.fundamentals.section.basicnumbers.ExportableImpl.FundamentalsBasicNumbers",
                    "Fundamentals-BasicNumbers");

    /**
     * Line thickness is resolved from the look-and-feel separator size scheme and used for the
     * HorizontalLine built in createContent.
     */
    private static final ResourceGetter<Float> DELIMITER_LINE_THICKNESS_GETTER = new SingleResourceGetter<>(
            laf -> LAFUtil.resolve(laf, SeahorseSeparatorDefaults.SEPARATOR_SIZE_SCHEME_GETTER)
                    .getSeparatorLineThickness());

    private static final ResourceGetter<Color> DELIMITER_COLOR_GETTER = new SingleResourceGetter<>(
            TableColorSchemeUtil::getDefaultGridColor);

    /**
     * Preference entry that holds the selected period, defaulting to ANNUAL.
     */
    private static final Node<HistoryPeriodType> PROPERTY_ANNUAL_MODE = Node
            .ofEnum("ANNUAL_MODE", HistoryPeriodType.ANNUAL, HistoryPeriodType.class);

    /**
     * Latch that symbolChanged resets to false and checkValidity sets to true. While it is true,
     * both data listeners return without checking anything.
     */
    private boolean sectionAvailable;

    private FlatToggle modeToggle;

    private final HistoricalDataProvider historicalDataProvider;

    private final CurrentDataProvider currentDataProvider;

    /**
     * Holds one view per HistoryPeriodType, filled by setupHistoricalViews; each view is also a
     * card in historicalPanel under periodType.getKey().
     */
    private final Map<HistoryPeriodType, HistoricalView> historicalViews = new EnumMap<>(HistoryPeriodType.class);

    private JPanel historicalPanel;

    private CardLayout historicalLayout;

    private CurrentView currentView;

    /**
     * The historical view on the visible card, which is the one exported; it stays null until
     * updatePeriodType finds a key in historicalViews.
     */
    private HistoricalView historicalView;

    private Exportable exportable;

    /**
     * Order matters: the providers must exist before createContent, because CurrentView takes
     * currentDataProvider. setupHistoricalViews needs the historicalPanel that createContent
     * assigns. The toggle is added last.
     */
    public BasicNumbersSectionPanel(ContextDescriptor cd) {
        super(cd, TITLE);

        historicalDataProvider = new HistoricalDataProvider(cd);
        currentDataProvider = new CurrentDataProvider(cd);

        historicalDataProvider.addListener(this::onHistoricalData);
        currentDataProvider.addListener(this::onCurrentData);

        setContent(createContent());
        setupHistoricalViews();
        addTitleControls();
    }

    /**
     * Valid only if the provider has data for the symbol and isHistoricalDataValid accepts it;
     * invalid data never clears the latch.
     */
    private void onHistoricalData(String symbol) {
        if (sectionAvailable) {
            return;
        }
        boolean valid = historicalDataProvider.getData(symbol)
                .filter(BasicNumbersSectionPanel::isHistoricalDataValid)
                .isPresent();
        checkValidity(valid);
    }

    private void onCurrentData(String symbol) {
        if (sectionAvailable) {
            return;
        }
        boolean valid = currentDataProvider.getData(symbol)
                .filter(BasicNumbersSectionPanel::isCurrentDataValid)
                .isPresent();
        checkValidity(valid);
    }

    /**
     * Only ever sets the flag. One valid provider is therefore enough, and a later invalid update
     * does not hide the section before the next symbolChanged.
     */
    private void checkValidity(boolean valid) {
        if (valid) {
            sectionAvailable = true;
            checkAvailability();
        }
    }

    /**
     * True if any entity is valid, across every type in HistoricalView's groups crossed with every
     * period. For example, a single valid quarterly entity is enough even when every annual entity
     * is invalid.
     */
    private static boolean isHistoricalDataValid(@NotNull HistoricalDataEntities data) {
        Function<FundamentalType, Stream<FundamentalsHistoricalEntity>> mapper = type -> Arrays
                .stream(HistoryPeriodType.values())
                .map(period -> data.getEntity(type, period));
        return HistoricalView.FUNDAMENTAL_GROUPS.stream()
                .map(FundamentalGroup::getElements)
                .flatMap(Collection::stream)
                .flatMap(mapper)
                .anyMatch(FundamentalsHistoricalEntity::isValid);
    }

    /**
     * Same rule for current data, with one entity per type in CurrentView's groups.
     */
    private static boolean isCurrentDataValid(@NotNull CurrentData data) {
        return CurrentView.FUNDAMENTAL_GROUPS.stream()
                .map(FundamentalGroup::getElements)
                .flatMap(Collection::stream)
                .map(data::getCurrentEntity)
                .anyMatch(CurrentEntity::isValid);
    }

    /**
     * Builds a new panel on each call and, as a side effect, reassigns historicalPanel,
     * historicalLayout and currentView; setupHistoricalViews must run afterwards to fill the new
     * card panel.
     */
    private JPanel createContent() {
        JPanel content = UIName.set(new JPanel(new VerticalFlowLayout()), "BasicNumbersSectionPanel.2");

        content.add(historicalPanel = UIName.set(new JPanel(historicalLayout = new CardLayout()),
                "BasicNumbersSectionPanel.4"));
        content.add(UIName.set(
                new HorizontalLine(DELIMITER_COLOR_GETTER, DELIMITER_LINE_THICKNESS_GETTER, new FixedResourceGetter<>(0f)),
                "BasicNumbersSectionPanel.6"));
        content.add(currentView = UIName.set(new CurrentView(cd, currentDataProvider), "BasicNumbersSectionPanel.3"));

        // The minimum height is fixed at the preferred height measured right now, before the
        // historical cards are added, and the minimum width is 0.
        content.setMinimumSize(new Dimension(0, content.getPreferredSize().height));
        return content;
    }

    /**
     * Adds one card per period under periodType.getKey(), the key updatePeriodType shows. put
     * replaces the views left over from the previous content.
     */
    private void setupHistoricalViews() {
        for (HistoryPeriodType periodType : HistoryPeriodType.values()) {
            HistoricalView view = UIName.set(new HistoricalView(cd, periodType, historicalDataProvider),
                    "BasicNumbersSectionPanel.5");
            historicalPanel.add(view, periodType.getKey());
            historicalViews.put(periodType, view);
        }
    }

    /**
     * The left toggle position means annual and the right means quarterly, matching
     * getTogglePeriodType; changes reach stateChanged.
     */
    private void addTitleControls() {
        modeToggle = UIName.set(new FlatToggle(FundamentalNames.getName(HistoryPeriodType.ANNUAL),
                FundamentalNames.getName(HistoryPeriodType.QUARTERLY)), "BasicNumbersSectionPanel.1");
        modeToggle.addChangeListener(this);

        // Assumes the superclass title is a DefaultTitlePanel; any other type throws
        // ClassCastException.
        DefaultTitlePanel title = (DefaultTitlePanel) getTitle();
        title.addToTheLeft(modeToggle);
    }

    /**
     * Resets availability and rebuilds views and cards, then reapplies the toggle so
     * historicalView points at a new view. Subscriptions are set only after the new views exist.
     */
    @Override
    protected void symbolChanged() {
        sectionAvailable = false;
        Set<String> subscription = Collections.singleton(symbol);
        setContent(createContent());
        setupHistoricalViews();
        updatePeriodType();
        historicalDataProvider.setSubscription(subscription);
        currentDataProvider.setSubscription(subscription);
    }

    @Override
    protected boolean isSectionAvailable() {
        return sectionAvailable;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        updatePeriodType();
    }

    /**
     * The containsKey guard keeps the previous card and view if a period has no view;
     * setupHistoricalViews puts every period in the map.
     */
    private void updatePeriodType() {
        HistoryPeriodType periodType = getTogglePeriodType();
        if (historicalViews.containsKey(periodType)) {
            historicalLayout.show(historicalPanel, periodType.getKey());
            historicalView = historicalViews.get(periodType);
        }
    }

    /**
     * Any position other than LEFT counts as QUARTERLY.
     */
    private HistoryPeriodType getTogglePeriodType() {
        return modeToggle.getPosition() == TogglePosition.LEFT ? HistoryPeriodType.ANNUAL : HistoryPeriodType.QUARTERLY;
    }

    /**
     * Any period other than ANNUAL maps to RIGHT.
     */
    private void setTogglePeriodType(HistoryPeriodType periodType) {
        TogglePosition position =
                periodType == HistoryPeriodType.ANNUAL ? TogglePosition.LEFT : TogglePosition.RIGHT;
        modeToggle.setPosition(position);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        // Restores the toggle from PROPERTY_ANNUAL_MODE, whose node default is ANNUAL.
        setTogglePeriodType(node.get(PROPERTY_ANNUAL_MODE));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        node.put(PROPERTY_ANNUAL_MODE, getTogglePeriodType());
    }

    /**
     * Created on first request and the same instance is reused afterwards.
     */
    @Override
    public Exportable getExportable() {
        if (exportable == null) {
            exportable = new ExportableImpl();
        }
        return exportable;
    }

    @Override
    @NonNls
    public String getLayoutName() {
        return "BY_THE_NUMBERS";
    }

    /**
     * Reads the panel's fields at call time, so it exports whatever views are current then.
     */
    private class ExportableImpl implements Exportable {

        @Override
        public String getTitle() {
            // The title uses trading time, while getFileTimestamp uses the system clock.
            return FUNDAMENTALS_BASIC_NUMBERS_ON + CommonFormatters.formatDateTime(TradingTime.getMillis());
        }

        @Override
        public String getFileNameSuffix() {
            return FUNDAMENTALS_BASIC_NUMBERS;
        }

        @Override
        public long getFileTimestamp() {
            return System.currentTimeMillis();
        }

        @Override
        public void exportTo(Exporter exporter) {
            // Historical rows come first, then the current values.
            historicalView.exportTo(exporter);
            currentView.exportTo(exporter);
        }

        @Override
        public boolean canExport() {
            return true;
        }
    }
}
