/*
 * A news-category gadget that shows a column of category buttons and a watch list, and switches
 * between them through the context property SELECTED_CATEGORY_KEY. The constructor builds both
 * panels, registers the symbol-news and save-watch-list actions, then binds the key in cd and
 * listens to it. Pressing a category button sets the key, and propertyFired picks a state:
 * categories, watch list, or both side by side in a split pane when the context is detached.
 * setState then rebuilds the content layout for that state. configure and storeConfiguration save
 * the columns, the selected categories and the active category in Preferences nodes, and
 * setSelection brings the buttons in line with a new collection, keeping buttons it can reuse.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.adaptive.AdaptiveMatteBorder;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.news.MTListener;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetConstants;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.tface.SwitchableLayout;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.SymbolCopyActionItem;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.MTNewsCategory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

public class MTGadget extends AbstractGadget implements PropertyListener, Resettable {

    /**
     * Holds the active category in the gadget's context; null means no category is active, and
     * outside a detached frame the category list is shown.
     */
    public static final PropertyKey<MTNewsCategory> SELECTED_CATEGORY_KEY = new AlwaysFirePropertyKey<MTNewsCategory>(false);

    private static final String SELECT_CATEGORIES_TOOLTIP = LocalizerHook.getString_u("userbase.midnight.MTGadget.SelectCategoriesTooltip", "Select categories");
    /**
     * The %s is filled with the gadget type's visible name when hintLabel is built.
     */
    private static final String HINT_FORMAT = LocalizerHook.getString_u("userbase.midnight.MTGadget.HintFormat",
        "<html>%s gadget allows you to follow symbols that are featured in the latest news. <br>" +
        "To select news categories use the button below.");
    
    /**
     * Given in font-size units; calcMinimumSize and calcDefaultHeight convert these to pixels with
     * the FontSizeResolver they receive.
     */
    private static final float MINIMUM_HEIGHT_FS = 8;
    private static final float DEFAULT_HEIGHT_FS = 27;

    /**
     * configure uses this flag to decide whether stored columns that match the old defaults still
     * apply.
     */
    private static final Node<Boolean> CUSTOMIZED = Node.ofBoolean("CUSTOMIZED");
    private static final Node<MTNewsCategory> ACTIVE_CATEGORY = Node.ofEnum("ACTIVE_CATEGORY", MTNewsCategory.class);
    /**
     * Stored as a comma-separated list, with MTNewsCategory.DEFAULT_LIST when nothing is stored.
     */
    private static final Node<List<MTNewsCategory>> SELECTED_CATEGORIES = Node.list(
        Node.ofEnum("SELECTED_CATEGORIES", MTNewsCategory.class), MTNewsCategory.DEFAULT_LIST, ","
    );

    private final JPanel content;
    /**
     * Mirrors the categories whose buttons are in contentPanel; only setSelection changes it,
     * after it has updated the buttons.
     */
    private final EnumSet<MTNewsCategory> selection = EnumSet.noneOf(MTNewsCategory.class);

    private final JLabel hintLabel = UIName.set(
        new JLabel(String.format(HINT_FORMAT, GadgetType.MIDNIGHT_TRADER.getVisibleName())),
        "MTGadget.1"
    );

    /**
     * A child of cd with several symbol actions hidden; only the category buttons get it, so the
     * watch list, which uses cd, keeps those actions.
     */
    private final ContextDescriptor limitedContextDescriptor;
    
    
    /**
     * Swaps between categoriesScrollPane and watchListPanel in the CATEGORIES and WATCHLIST
     * states; BOTH replaces it with a BoxLayout that holds splitPane.
     */
    private final SwitchableLayout switchableLayout;
    
    private final JPanel contentPanel;
    private final JScrollPane categoriesScrollPane;
    private final JSplitPane splitPane;
    
    private final MTWatchListPanel watchListPanel;
    private final JButton showAllCategoriesButton;
    
    /**
     * Null until the first setState call, so that first call is always applied.
     */
    private State state;
    
    private enum State {
        
        CATEGORIES,
        WATCHLIST,
        BOTH;
        
    }
    
    public MTGadget(ContextDescriptor parentContextDescriptor) {
        super(parentContextDescriptor, GadgetType.MIDNIGHT_TRADER);
        
        limitedContextDescriptor = new ContextDescriptor(cd);
        ActionRegistry.hideAction(limitedContextDescriptor, SymbolCopyActionItem.BID);
        ActionRegistry.hideAction(limitedContextDescriptor, SymbolCopyActionItem.ASK);
        ActionRegistry.hideAction(limitedContextDescriptor, SymbolCopyActionItem.ALERT_DIALOG);
        ActionRegistry.hideAction(limitedContextDescriptor, SymbolCopyActionItem.BUY_ADVANCED);
        ActionRegistry.hideAction(limitedContextDescriptor, SymbolCopyActionItem.SELL_ADVANCED);
        ActionRegistry.hideAction(limitedContextDescriptor, SymbolActionItem.ADJUST_CASH);
        ActionRegistry.hideAction(limitedContextDescriptor, SymbolActionItem.ADJUST_FOREX_CASH);
        
        showAllCategoriesButton = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(IconFontCharacter.CATEGORIES)), "MTGadget.5");
        showAllCategoriesButton.setToolTipText(SELECT_CATEGORIES_TOOLTIP);
        showAllCategoriesButton.addActionListener(__ -> MTSelectionPanel.showDialog(cd, this));
        
        categoriesScrollPane = UIName.set(new JScrollPane(UIName.set(new JPanel(), "MTGadget.10"), 
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {

            @Override
            public Dimension getPreferredSize() {
                // Width is the viewport width plus twice the scroll bar width plus 2 for the
                // border, but never less than the preferred gadget width; for example 200 + 2*12 +
                // 2 = 226, then raised to the gadget width if that is larger.
                Dimension dimension = getViewport().getPreferredSize();
                
                // Extra space for the vertical scroll bar.
                dimension.width += 2 * getVerticalScrollBar().getPreferredSize().width;
                
                // Extra space for the border.
                dimension.width += 2;
                
                dimension.width = Math.max(dimension.width, GadgetConstants.getPreferredGadgetWidth());
                return dimension;
            }

            @Override
            public Dimension getMinimumSize() {
                // The minimum equals the preferred size, so in the BOTH state the split pane
                // cannot shrink the category column below it.
                return getPreferredSize();
            }
            
        }, "MTGadget.2");

        splitPane = UIName.set(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true), "MTGadget.8");
        
        // One wheel or arrow step scrolls by one table row height.
        categoriesScrollPane.getVerticalScrollBar().setUnitIncrement(LAFUtil.getRowHeight());
        
        watchListPanel = UIName.set(new MTWatchListPanel(cd), "MTGadget.6");
        
        content = UIName.set(new JPanel(new BorderLayout()), "MTGadget.3");
        switchableLayout = SwitchableLayout.setLayout(content, watchListPanel);
        
        // Both panels are added here so the switchable layout can switch between them.
        content.add(watchListPanel);
        content.add(categoriesScrollPane);
        
        setContent(content);
            
        contentPanel = UIName.set(new JPanel(new SeahorseVerticalLineLayout(0.1f)), "MTGadget.9");
        contentPanel.add(hintLabel);
        // contentPanel replaces the placeholder view; the hint label comes first, and setSelection
        // inserts buttons at indexes from 0, which puts them ahead of the hint.
        categoriesScrollPane.setViewportView(contentPanel);
        
        ActionRegistry.registerAction(cd, MTSymbolNewsActionItem.SHOW_MIDNIGHT_NEWS, new MTSymbolNewsActionItem(content));
        ActionRegistry.registerAction(cd, MTSaveWatchListActionItem.SAVE_WATCH_LIST_KEY, new MTSaveWatchListActionItem(watchListPanel));
        // The key must be bound in cd before the listener is added; from then on every setValue in
        // configure, reset, setSelection or a button press reaches propertyFired.
        cd.bind(SELECTED_CATEGORY_KEY);
        cd.addListener(SELECTED_CATEGORY_KEY, this);
    }

    @Override
    public Dimension getMinDetachedSize() {
        Dimension size = super.getMinDetachedSize();
        // A detached gadget needs three times the base minimum width, since it shows both panels
        // side by side.
        return new Dimension(size.width * 3, size.height);
    }
    
    @Override
    public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
        return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
    }

    @Override
    public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
        return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
    }
    
    @Override
    public Component[] getRightManagementControls() {
        return new Component[] { showAllCategoriesButton };
    }

    @Override
    public void configure(Preferences node) {
        String columns = node.get("COLUMNS", ConfiguredEntityColumn.storeColumnList(MTWatchListPanel.DEFAULT_COLUMNS));
        
        // Stored old default columns without customization keep the current default columns.
        if (node.get(CUSTOMIZED) || !watchListPanel.isOldDefaultColumns(columns)) {
            watchListPanel.setColumnsAndResetConfiguration(columns);
        }

        // The selection is applied before the active category, because setSelection clears an
        // active category that is not in the new selection.
        setSelection(node.get(SELECTED_CATEGORIES));
        
        // When detached with a non-empty selection, the default is the first category in enum
        // order, since selection is an EnumSet; otherwise null, which opens the category list. A
        // stored ACTIVE_CATEGORY takes precedence over this default.
        MTNewsCategory defaults = DetachedFrame.isContextDetached(cd) && !getSelection().isEmpty()
            ? getSelection().iterator().next()
            : null;

        SELECTED_CATEGORY_KEY.setValue(cd, node.get(ACTIVE_CATEGORY, defaults));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(CUSTOMIZED, watchListPanel.isCustomizedColumns());
        node.put("COLUMNS", watchListPanel.getColumns());
        // Copied from the EnumSet, so the list is stored in enum declaration order whatever order
        // it was loaded in.
        node.put(SELECTED_CATEGORIES, new ArrayList<>(selection));
        node.put(ACTIVE_CATEGORY, SELECTED_CATEGORY_KEY.getValue(cd));
    }

    @Override
    public void loadConfiguration(Preferences node) {
        configure(node);
    }
    
    @Override
    public void reset() {
        // Setting the key to null fires propertyFired, which returns the gadget to the category
        // list, or to BOTH when it is detached.
        setSelection(MTNewsCategory.DEFAULT_LIST);
        SELECTED_CATEGORY_KEY.setValue(cd, null);
    }

    Set<MTNewsCategory> getSelection() {
        // A read-only view of the live set, so it reflects later calls to setSelection.
        return Collections.unmodifiableSet(selection);
    }
    
    /**
     * The parameter hides the field: in this method the plain name selection means the argument,
     * and this.selection means the field.
     */
    void setSelection(Collection<MTNewsCategory> selection) {
        hintLabel.setVisible(selection.isEmpty());
        
        Map<MTNewsCategory, MTBigButton> oldButtons = new EnumMap<>(MTNewsCategory.class);
        List<Component> toRemove = new ArrayList<>();
        
        // Each child is unwrapped with findBigButton; the hint label yields null and stays.
        // Buttons whose category remains are kept, and the others are destroyed. Removal waits
        // until after the loop, because removing while indexing would shift later components.
        for (int i = 0; i < contentPanel.getComponentCount(); i++) {
            Component c = contentPanel.getComponent(i);
            
            MTBigButton mbb = findBigButton(c);
            if (mbb != null) {
                if (selection.contains(mbb.getCategory())) {
                    oldButtons.put(mbb.getCategory(), mbb);
                } else {
                    toRemove.add(c);
                    mbb.destroy();
                }
            }
        }
        
        toRemove.forEach(contentPanel::remove);
        
        // index counts positions in the new collection, so a new button goes where its category
        // falls; for example, with A and C kept and A, B, C requested, B is inserted at 1 and C
        // moves to 2.
        int index = 0;
        for (MTNewsCategory category : selection) {
            if (oldButtons.get(category) == null) {
                contentPanel.add(wrap(UIName.set(
                        new MTBigButton(limitedContextDescriptor, category), "MTGadget.4"), category), index);
            }
            
            index++;
        }
        
        // Clearing a removed active category fires propertyFired and switches the view back to the
        // categories.
        MTNewsCategory activeCategory = SELECTED_CATEGORY_KEY.getValue(cd);
        if (activeCategory != null && !selection.contains(activeCategory)) {
            SELECTED_CATEGORY_KEY.setValue(cd, null);
        }
        
        this.selection.clear();
        this.selection.addAll(selection);

        // Repaints after buttons were added or removed and the hint's visibility changed.
        Util.trueRepaint(content);
    }
    
    private JComponent wrap(MTBigButton button, MTNewsCategory category) {
        // The JXLayer wrapper lets the gadget see mouse events over the button and its child
        // components before they are handled.
        JXLayer<JComponent> wrapper = UIName.set(new JXLayer<>(button), "MTGadget.7");
        wrapper.setUI(new AbstractLayerUI<JComponent>() {
            private static final long serialVersionUID = 1855632599137821106L;
            
            @Override
            protected void processMouseWheelEvent(MouseWheelEvent mouseWheelEvent, JXLayer<? extends JComponent> jxLayer) {
                // Wheel events are converted to the scroll pane's coordinates and sent to it, so
                // scrolling works while the pointer is over a button.
                categoriesScrollPane.dispatchEvent(SwingUtilities.convertMouseEvent(
                    mouseWheelEvent.getComponent(), mouseWheelEvent, categoriesScrollPane
                ));
            }

            @Override
            protected void processMouseEvent(MouseEvent me, JXLayer<? extends JComponent> jxLayer) {
                super.processMouseEvent(me, jxLayer);
                
                // A left press selects this button's category, but a press on an MTSymbolLabel
                // returns early and leaves the category unchanged. HIGHLIGHTING is fired only when
                // the component at the point is the button itself.
                if (SwingUtilities.isLeftMouseButton(me) && me.getID() == MouseEvent.MOUSE_PRESSED) {
                    if (me.getSource() instanceof MTSymbolLabel) {
                        return;
                    }
                    
                    Component c = jxLayer.getComponentAt(me.getPoint());
                    SELECTED_CATEGORY_KEY.setValue(cd, category);
                    
                    if (c instanceof MTBigButton) {
                        ((MTListener) c).fireDataChanged(MTListener.Cause.HIGHLIGHTING);
                    }
                }
            
                // Events from child components are re-sent to the button in its own coordinates,
                // so the button also reacts to presses on its children.
                if (me.getSource() != button) {
                    button.dispatchEvent(SwingUtilities.convertMouseEvent((Component) me.getSource(), me, button));
                }
            }
        });
        return wrapper;
    }
    
    /**
     * Searches one level down: it returns c if c is a button, otherwise the first direct child
     * that is one, which covers a button held in a JXLayer wrapper.
     */
    private static MTBigButton findBigButton(Component c) {
        if (c instanceof MTBigButton) {
            return (MTBigButton) c;
        } else if (c instanceof JComponent) {
            JComponent jComponent = ((JComponent) c);
            
            for (int i = 0; i < jComponent.getComponentCount(); i++) {
                Component child = jComponent.getComponent(i);
                
                if (child instanceof MTBigButton) {
                    return (MTBigButton) child;
                }
            }
        }
        return null;
    }
    
    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SELECTED_CATEGORY_KEY) {
            MTNewsCategory category = SELECTED_CATEGORY_KEY.getValue(cd);
            
            Util.trueRepaint(content);
            
            // Detached always gives BOTH; otherwise a null category gives CATEGORIES and a set one
            // gives WATCHLIST, with a smooth transition.
            setState(DetachedFrame.isContextDetached(cd)
                ? State.BOTH
                : category == null ? State.CATEGORIES : State.WATCHLIST,
                true);
        } 
    }
    
    private void setState(State state, boolean smoothly) {
        // Does nothing if the state is unchanged or the layout is still switching; in the second
        // case this.state is not updated, so the request is dropped.
        if (this.state != state && !switchableLayout.isSwitching()) {
            switch (state) {
                case CATEGORIES:
                case WATCHLIST:
                    // The left grid-line border belongs only to the split view, so it is removed
                    // here.
                    watchListPanel.setBorder(null);
                    
                    // When coming back from BOTH, the switchable layout is restored and both
                    // panels are moved out of the split pane into content.
                    if (content.getLayout() != switchableLayout) {
                        content.setLayout(switchableLayout);
                        
                        if (splitPane.getParent() == content) {
                            content.remove(splitPane);
                            
                            content.add(categoriesScrollPane);
                            content.add(watchListPanel);
                        }
                    }
                    
                    // The second argument is true only for WATCHLIST.
                    switchableLayout.switchTo(
                        state == State.CATEGORIES ? categoriesScrollPane : watchListPanel,
                        state == State.WATCHLIST, 
                        smoothly
                    );
                    
                    break;
                case BOTH:
                    watchListPanel.setBorder(new AdaptiveMatteBorder(0, 1, 0, 0, "Table.gridColor"));
                    
                    // The split pane is set up only when it is not already in content; setting its
                    // left and right components moves both panels out of content, because a Swing
                    // component has only one parent.
                    if (splitPane.getParent() == null) {
                        content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
                        content.add(splitPane);
        
                        splitPane.setLeftComponent(categoriesScrollPane);
                        splitPane.setRightComponent(watchListPanel);
                    }
                    
                    // Lays out content again at once, since the layout manager and the children
                    // may have changed.
                    Util.trueLayout(content);
                    
                    break;
                default:
                    break;
            }
            
           this.state = state;
        }
    }
    
}
