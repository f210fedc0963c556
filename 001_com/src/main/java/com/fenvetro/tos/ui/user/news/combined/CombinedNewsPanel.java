/*
 * Shows the personalized news for a chosen account inside a drop-down panel, and can be detached
 * into its own window. The constructor builds everything on a child context: a view strategy from
 * the given factory, the analytics reporter that strategy creates, the news model, the news panel
 * and the toolbar controls. It then adds listeners for permission, expansion and always-on-top
 * changes. The model calls back through newsListUpdated and newsBodiesUpdated, and the account
 * combo box pushes the selected account into the model. Preferences hold the account id and a
 * sub-node for the news panel's own settings.
 */
package com.fenvetro.tos.ui.user.news.combined;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.actaccnt.ActiveAccountComboItem;
import com.fenvetro.tos.ui.user.centrals.personalizednews.PersonalizedNewsListener;
import com.fenvetro.tos.ui.user.centrals.personalizednews.PersonalizedNewsModel;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.news.PNewsSortingModeControl;
import com.fenvetro.tos.ui.user.news.PNewsTimestampComponent;
import com.fenvetro.tos.ui.user.news.PersonalizedNewsPanel;
import com.fenvetro.tos.ui.user.news.analytics.PNewsAnalyticsReporter;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ConfigurableDropDownPanel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.util.Suspension;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Complete personalized news panel with a model.
 */
public class CombinedNewsPanel extends ConfigurableDropDownPanel
    implements LAFAware, PersonalizedNewsListener, Configurable, DetachableComponent
{

    public static final String TITLE = LocalizerHook.getString_u("userbase.news.combined.CombinedNewsPanel.News", "News");
    private static final String PERSONALIZED_TITLE = LocalizerHook.getString_u("userbase.news.combined.CombinedNewsPanel.Personalized", "Portfolio Digest");
    private static final String PERSONALIZED_TITLE_TOOLTIP = LocalizerHook.getString_u("userbase.news.combined.CombinedNewsPanel.PersonalizedTitleTooltip", "News on instruments from your portfolio. The digest is updated periodically.");

    public static final @NonNls String CONFIG_NODE_NAME = "NEWS_PANEL";
    /**
     * If the loaded value matches no combo item, as with this -1 default when no account uses it,
     * setSelectedAccountId leaves the selection unchanged.
     */
    private static final @NonNls Node<Integer> ACCOUNT_ID_PREFERENCE = Node.ofInteger("ACCOUNT_ID", -1);

    private static final ResourceGetter<LabelSizeScheme> PERSONALIZED_LABEL_SIZE =
        new FixedResourceGetter<>(new LabelSizeSchemeImpl(0.7f, 0.7f, null, null));

    private final NewsViewStrategy viewStrategy;
    private final PersonalizedNewsModel personalizedModel;
    private final PersonalizedNewsPanel personalizedPanel;
    private final PNewsSortingModeControl sortingModeControl;
    private final NewsAccountComboBox accountComboBox;
    private final PNewsTimestampComponent timestampComponent;

    /**
     * Holds the last look and feel passed to lookAndFeelUpdated and is null until the first call;
     * detachComponent uses it to size the detached window.
     */
    private SeahorseLookAndFeel currentLaf;

    public CombinedNewsPanel(ContextDescriptor parentCd) {
        this(parentCd, RegularNewsViewStrategy::new);
    }

    /**
     * The factory lets the detached layout build this same panel with DetachedNewsViewStrategy; it
     * is applied to the child context created below.
     */
    public CombinedNewsPanel(ContextDescriptor parentCd, Function<ContextDescriptor, NewsViewStrategy> viewStrategyFactory) {
        super(new ContextDescriptor(parentCd, "combined_news"), TITLE, null);
        ContextDescriptor cd = getContextDescriptor();

        viewStrategy = viewStrategyFactory.apply(cd);
        VisibilityTracker.hook(cd, this);
        Suspension.addPanelCollapseListener(cd, this);

        // The reporter is bound and set on this panel's context before the model, panels and
        // controls are built on it. reportExpanded, reportPinned and detachComponent all read it
        // back from this context.
        cd.bind(PNewsAnalyticsReporter.KEY);
        PNewsAnalyticsReporter.KEY.setValue(cd, viewStrategy.createPNewsAnalyticsReporter());

        personalizedModel = new PersonalizedNewsModel(cd, this);
        personalizedPanel = new PersonalizedNewsPanel(cd, personalizedModel, true);
        sortingModeControl =
            UIName.set(new PNewsSortingModeControl(cd, personalizedModel), "CombinedNewsPanel.6");
        // The combo box and the timestamp component must exist before createContent, because the
        // toolbar it builds adds both of them.
        accountComboBox = UIName.set(createAccountComboBox(), "CombinedNewsPanel.7");
        timestampComponent = new PNewsTimestampComponent(cd);

        setTitle(UIName.set(viewStrategy.createTitle(this, sortingModeControl), "CombinedNewsPanel.1"));
        setContent(createContent());

        // Visibility follows the user passport permission for personalized news and is recomputed
        // whenever that property changes.
        cd.addAndFireListener(UserPassportProperty.KEY, key -> updateVisible());
        addPropertyChangeListener("DropDownPanel.expanded.property", e -> reportExpanded());
        // This listener fires on every always-on-top change, but reportPinned reports only when
        // the value becomes true.
        cd.addListener(DetachedFrame.ALWAYS_ON_TOP_KEY, key -> reportPinned());

        // Selects the model's account in the combo box; if no item matches it, the selection stays
        // as it is.
        updateView();
    }

    /**
     * Returns the content of the panel, which consists of:
     * <ul>
     *     <li>Personalized toolbar</li>
     *     <li>Personalized panel</li>
     * </ul>
     */
    private JPanel createContent() {
        JPanel content = UIName.set(new JPanel(new BorderLayout()), "CombinedNewsPanel.2");
        content.add(UIName.set(createPersonalizedToolbar(), "CombinedNewsPanel.3"), BorderLayout.NORTH);
        content.add(personalizedPanel, BorderLayout.CENTER);
        return content;
    }

    private Component createPersonalizedToolbar() {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(false, true, false), "CombinedNewsPanel.4");
        Component accountButton = UIName.set(new NewsAccountButton(accountComboBox), "CombinedNewsPanel.5");
        titlePanel.addToTheLeft(accountButton);
        titlePanel.addToTheLeft(timestampComponent);
        return new StaticSection(titlePanel);
    }

    /**
       Creates label that describes {@code PersonalizedNewsPanel}.
     */
    public static JComponent createPersonalizedLabel() {
        CustomLabel label = new CustomLabel(PERSONALIZED_TITLE);
        label.setToolTipText(PERSONALIZED_TITLE_TOOLTIP);
        label.setColorSchemeGetter(SeahorseButtonDefaults.FLAT_BUTTON_COLOR_SCHEME_GETTER);
        label.setSizeSchemeGetter(PERSONALIZED_LABEL_SIZE);
        return label;
    }

    private NewsAccountComboBox createAccountComboBox() {
        NewsAccountComboBox comboBox = new NewsAccountComboBox(getContextDescriptor());
        // Selections made in code through setSelectedAccountId also reach this listener, since
        // JComboBox sends action events for programmatic selection.
        comboBox.addActionListener(e -> personalizedModel.setAccountId(getSelectedAccountId()));
        return comboBox;
    }

    private void updateVisible() {
        // A panel without the permission is hidden, but it is still built and keeps listening.
        boolean visible = UserPassportProperty.isAllowed(getContextDescriptor(), FeaturePermission.PERSONALIZED_NEWS);
        setVisible(visible);
    }

    private void updateView() {
        setSelectedAccountId(personalizedModel.getAccountId());
    }

    private void reportExpanded() {
        // Reads the expanded state after the drop-down property changes, so true means the panel
        // was just expanded.
        PNewsAnalyticsReporter.get(getContextDescriptor()).reportExpand(isExpanded());
    }

    private void reportPinned() {
        ContextDescriptor cd = getContextDescriptor();
        if (DetachedFrame.ALWAYS_ON_TOP_KEY.getValue(cd))
            PNewsAnalyticsReporter.get(cd).reportPin();
    }

    public int getSelectedAccountId() {
        // The cast assumes every combo item is an ActiveAccountComboItem. With no selection, the
        // context's current account id is returned instead.
        ActiveAccountComboItem selectedItem = (ActiveAccountComboItem) accountComboBox.getSelectedItem();
        return selectedItem != null ?
            selectedItem.getAccountId() : CurrentAccountProperty.KEY.getAccountId(getContextDescriptor());
    }

    public void setSelectedAccountId(int newAccountId) {
        // Linear search by account id: the first matching item is selected and the loop stops
        // there.
        for (int i = 0; i < accountComboBox.getItemCount(); i++) {
            ActiveAccountComboItem item = accountComboBox.getItemAt(i);
            if (item.getAccountId() == newAccountId) {
                accountComboBox.setSelectedIndex(i);
                return;
            }
        }
        // account id not found -> do not change anything
    }

    public PersonalizedNewsModel.SortMode getPersonalizedNewsSortMode() {
        return personalizedModel.getSortMode();
    }

    public void setPersonalizedNewsSortMode(PersonalizedNewsModel.SortMode sortMode) {
        personalizedModel.setSortMode(sortMode);
    }

    public void setPreferredView(PersonalizedNewsPanel panel) {
        personalizedPanel.setPreferredView(panel);
    }

    /* DetachableComponent */

    @Override
    public Container detachComponent(ContextDescriptor cd) {
        // The layout creates a new CombinedNewsPanel with DetachedNewsViewStrategy on the given
        // context and is sized using the detached minimum size for the current look and feel.
        DetachedCombinedNewsLayout layout = new DetachedCombinedNewsLayout(cd);
        layout.setBoundsOver(this, DetachedNewsViewStrategy.calculateDetachedMinSize(currentLaf));
        CombinedNewsPanel mainPanel = layout.getMainComponent();

        // Transfer the current view of the personalized panel
        mainPanel.setPreferredView(PersonalizedNewsPanel.copyPanelViewState(cd, personalizedPanel));

        // Account, sort mode and expanded state are copied after the view state, so the new panel
        // starts where this one is.
        mainPanel.setSelectedAccountId(getSelectedAccountId());
        mainPanel.setPersonalizedNewsSortMode(getPersonalizedNewsSortMode());
        mainPanel.setExpanded(isExpanded());

        // The detach is reported through this source panel's reporter, not through the new panel's
        // reporter.
        ContextDescriptor componentCd = getContextDescriptor();
        PNewsAnalyticsReporter.get(componentCd).reportDetach();

        return layout.getContent();
    }

    /* LAFAware */

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // The look and feel is kept for later detaching and passed on to the view strategy.
        currentLaf = laf;
        viewStrategy.lookAndFeelUpdated(laf);
    }

    /* PersonalizedNewsListener */

    /**
     * Fills the panel with new data from the personalized model.
     * Restores current {@link PNewsSortingModeControl sorting mode}.
     */
    public void newsListUpdated() {
        personalizedPanel.setNewsList(
            personalizedModel.getSymbolNewsList(), personalizedModel.getIndustryNewsList());
        sortingModeControl.select(personalizedModel.getSortMode());
        timestampComponent.setValue(personalizedModel.getNewsListTimestamp());
    }

    public void newsBodiesUpdated() {
        personalizedPanel.newsBodiesUpdated();
    }

    /* Configurable */

    @Override
    public void loadConfiguration(Preferences prefs) {
        // The account is restored first. The news panel's settings live in a
        // PERSONALIZED_NEWS_PANEL sub-node, which storeConfiguration writes under the same name.
        setSelectedAccountId(prefs.get(ACCOUNT_ID_PREFERENCE));
        Preferences panelPrefs = prefs.node("PERSONALIZED_NEWS_PANEL");
        personalizedPanel.loadConfiguration(panelPrefs);
    }

    @Override
    public void storeConfiguration(Preferences prefs) {
        // Stores the resolved id, which is the context's current account when nothing is selected.
        prefs.put(ACCOUNT_ID_PREFERENCE, getSelectedAccountId());
        Preferences panelPrefs = prefs.node("PERSONALIZED_NEWS_PANEL");
        personalizedPanel.storeConfiguration(panelPrefs);
    }

}
