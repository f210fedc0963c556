/*
 * A sliding panel for choosing a widget. The top level lists category buttons; each one slides
 * leftward to that category's list of widget buttons, and a back button slides rightward to the
 * list again. Widget buttons carry their type's enum name as action command and report to the
 * listener passed in, as do the close buttons. The WidgetAgent is given configurationChanged as
 * its callback, and that method hides disabled widget buttons, hides categories left with no
 * enabled widget, and returns to the list when the category on screen became empty. Enum-keyed
 * maps hold the buttons and panels so configurationChanged can reach them.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.frame;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.homescreentab.WidgetAgent;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.AnimatedStatePanel;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.LeftwardSlide;
import com.fenvetro.tos.ui.user.homescreentab.animation.state.RightwardSlide;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetCategory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetType;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetUtils;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.FrameTitlePanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.MenuLikeButtonColorScheme;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

class CategoryState extends AnimatedStatePanel {

    private static final String CATEGORIES =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.frame.CategoryState.Categories", "Categories");
    private static final String BACK =
        LocalizerHook.getString_u("userbase.homescreentab.widgets.frame.CategoryState.Back", "Back");

    /**
     * Top-level state holding the title and the category list; reset and the back buttons return
     * to it.
     */
    private final JPanel categories;
    /**
     * Filled in the constructor for every widget of every category; configurationChanged looks
     * each type up, and a type listed under two categories keeps only its last button here.
     */
    private final Map<WidgetType, AbstractButton> widgetButtons = new EnumMap<>(WidgetType.class);
    private final Map<WidgetCategory, AbstractButton> categoryButtons = new EnumMap<>(WidgetCategory.class);
    private final Map<WidgetCategory, JComponent> categoryPanels = new EnumMap<>(WidgetCategory.class);
    private final ActionListener listener;

    private final WidgetAgent agent;

    CategoryState(ContextDescriptor cd, ActionListener listener) {
        this.listener = listener;
        this.categories = UIName.set(new JPanel(new BorderLayout()), "CategoryState.4");
        add(categories);
        this.agent = new WidgetAgent(cd, this::configurationChanged);

        // A close button is created for this title as well, because every title needs its own
        // button instance.
        categories.add(createCategoriesTitle(), BorderLayout.NORTH);

        JPanel categoriesPanel = UIName.set(new JPanel(new VerticalLineLayout()), "CategoryState.2");
        JScrollPane categoriesScrollPane = createScrollPane(categoriesPanel);
        // For each category this builds a panel with a title and a scrollable widget list, adds it
        // as a state, and adds a category button that slides to it.
        for (WidgetCategory category : WidgetCategory.values()) {
            JPanel categoryPanel = UIName.set(new JPanel(new BorderLayout()), "CategoryState.5");
            categoryPanel.add(createCategoryTitle(category), BorderLayout.NORTH);
            categoryPanels.put(category, categoryPanel);

            JPanel widgetListPanel = UIName.set(new JPanel(new VerticalLineLayout()), "CategoryState.3");
            JScrollPane widgetsScrollPane = createScrollPane(widgetListPanel);
            for (WidgetType widget : category.getWidgets()) {
                AbstractButton widgetButton = createWidgetButton(widget);
                widgetButtons.put(widget, widgetButton);
                widgetListPanel.add(widgetButton);
            }
            categoryPanel.add(widgetsScrollPane, BorderLayout.CENTER);

            // Each category panel is added as a state of the animated panel so that show can
            // switch to it.
            add(categoryPanel);

            AbstractButton categoryButton = WidgetUtils.createCategoryButton(category);
            categoryButtons.put(category, categoryButton);
            // The lambda captures this iteration's categoryPanel, so each button opens its own
            // category.
            categoryButton.addActionListener(ae -> show(categoryPanel, LeftwardSlide::new));
            categoriesPanel.add(categoryButton);
        }

        // Only the top-level category list gets the shadow overlay; the category panels use
        // StaticSection titles instead.
        JLayeredPane layeredPane = UIName.set(new CategoriesTitleShadowLayeredPane(categoriesScrollPane), "CategoryState.8");
        categories.add(layeredPane, BorderLayout.CENTER);

        // Run once after every map is filled, so the initial visibility matches the agent's
        // configuration.
        configurationChanged();
    }

    /**
     * With horizontal scrolling turned off, content is fitted to the width, and a vertical bar
     * appears only when the list is too tall.
     */
    private static JScrollPane createScrollPane(Component view) {
        JScrollPane widgetsScrollPane = UIName.set(new JScrollPane(view), "CategoryState.11");
        widgetsScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        widgetsScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        return widgetsScrollPane;
    }

    private JComponent createCategoryTitle(WidgetCategory category) {
        DefaultTitlePanel titlePanel = UIName.set(new DefaultTitlePanel(true), "CategoryState.6");
        AbstractButton backButton = UIName.set(new FlatButton(BACK,
            SeahorseIconsCache.getIcon(IconFontCharacter.LEFT_ARROW)), "CategoryState.9");
        backButton.addActionListener(ae -> backToCategories());
        titlePanel.addToTheLeft(backButton);
        titlePanel.addToTheLeft(WidgetUtils.createTitleLabel(category.getGuiName()));
        // createCloseButton makes a new button on each call because a Swing component can have
        // only one parent, and every title needs one.
        titlePanel.addToTheRight(createCloseButton());
        return UIName.set(new StaticSection(titlePanel), "CategoryState.10");
    }

    private void backToCategories() {
        show(categories, RightwardSlide::new);
    }

    private JComponent createCategoriesTitle() {
        FrameTitlePanel titlePanel = UIName.set(new FrameTitlePanel(CATEGORIES), "CategoryState.7");
        titlePanel.addComponent(createCloseButton(), "A");
        return UIName.set(titlePanel, "CategoryState.1");
    }

    private AbstractButton createCloseButton() {
        AbstractButton removeWidgetButton = WidgetUtils.createReturnWidgetButton();
        removeWidgetButton.addActionListener(listener);
        return removeWidgetButton;
    }

    private AbstractButton createWidgetButton(WidgetType type) {
        CustomButton widgetButton = UIName.set(new CustomButton(type.getGuiName()), "CategoryState.12");
        widgetButton.setColorSchemeGetter(MenuLikeButtonColorScheme.GETTER);
        widgetButton.setHorizontalAlignment(SwingConstants.LEFT);
        // The enum name as action command is what tells the shared listener which widget type was
        // picked.
        widgetButton.setActionCommand(type.name());
        widgetButton.addActionListener(listener);
        return widgetButton;
    }

    /**
     * Uses the show overload without a slide factory, unlike backToCategories, which passes
     * RightwardSlide.
     */
    public void reset() {
        show(categories);
    }

    /**
     * Example: in a category with widgets A disabled and B enabled, A is hidden and B and the
     * category button stay visible; with both disabled the category button is hidden too, and if
     * that category's panel is showing, the view slides back to the list. The |= is
     * non-short-circuit, so every widget button gets its visibility updated.
     */
    private void configurationChanged() {
        for (WidgetCategory category : WidgetCategory.values()) {
            boolean categoryVisible = false;
            for (WidgetType type : category.getWidgets()) {
                boolean widgetEnabled = agent.isWidgetEnabled(type.getKey());
                categoryVisible |= widgetEnabled;
                widgetButtons.get(type).setVisible(widgetEnabled);
            }
            categoryButtons.get(category).setVisible(categoryVisible);
            if (!categoryVisible && isShowing(categoryPanels.get(category))) {
                backToCategories();
            }
        }
    }

}
