/*
 * Lays out every key of a BigNumberModel as a row, splits the rows into pages held in a
 * CardLayout, and shows a bullet switcher in the footer when there is more than one page. Model
 * notifications either rebuild all rows and pages or refresh one row's title or value. Resizes and
 * look-and-feel changes recompute how many rows fit on a page. Row height, footer height and inset
 * are pixel values set by lookAndFeelUpdated, and until then each page holds one row. Each page is
 * wrapped in a JLayer whose ItemListLayerUI highlights the row under the mouse when its key has an
 * action and runs that action on click.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.SeahorseLayerUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.BulletSwitcher;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class MultiBigNumberPanel<K, T, V> extends JPanel implements LAFAware {
    private final BigNumberModel<K, T, V> model;
    /**
     * Maps each current key to its row. rebuildItems replaces the whole map, and the pages and the
     * hover logic read from it.
     */
    private final Map<K, MultiBigNumberItem<T, V>> items = new HashMap<>();
    private final BigNumberRendererFactory<T, V> rendererFactory;

    private CustomPanel footer;
    private JPanel pages;
    private CardLayout pagesLayout;
    private BulletSwitcher pageSwitcher;
    private int pageCount;
    private int maxItemsOnPage;
    /**
     * Kept across rebuilds and clamped to the last page when the page count shrinks.
     */
    private int currentPageIndex;
    private int itemHeight;
    private int footerHeight;
    private int vInset;

    public MultiBigNumberPanel(BigNumberModel<K, T, V> model, BigNumberRendererFactory<T, V> rendererFactory) {
        this.model = model;
        this.rendererFactory = rendererFactory;
        model.addListener(new BigNumberModel.Listener<K>() {
            @Override
            public void keysChanged() {
                // A key change discards every row and rebuilds the pages without conditions,
                // because the old pages still hold the discarded rows.
                rebuildItems();
                rebuildPages(false);
            }

            @Override
            public void titleChanged(K key) {
                updateTitle(key);
            }

            @Override
            public void valueChanged(K key) {
                updateValue(key);
            }
        });

        setLayout(new BorderLayout());
        add(createHeader(), BorderLayout.NORTH);
        add(createBody(), BorderLayout.CENTER);
        add(createFooter(), BorderLayout.SOUTH);

        // Rows are built before pages because the page count uses items.size() and each page pulls
        // its rows from the items map.
        rebuildItems();
        rebuildPages(false);
    }

    private void rebuildItems() {
        // A new row is created for every key, so old rows lose their hover state and drop out once
        // the pages are rebuilt. Each new row is filled at once.
        items.clear();
        model.getKeys().forEach(key -> {
            MultiBigNumberItem<T, V> item = UIName.set(new MultiBigNumberItem<>(rendererFactory), "MultiBigNumberPanel.3");
            items.put(key, item);
            updateTitle(key);
            updateValue(key);
        });
    }

    private void updateTitle(K key) {
        MultiBigNumberItem<T, V> item = items.get(key);
        // Notifications for keys that have no row are ignored.
        if (item != null) {
            item.updateTitle(model.getTitle(key));
        }
    }

    private void updateValue(K key) {
        MultiBigNumberItem<T, V> item = items.get(key);
        if (item != null) {
            item.updateValue(model.getValue(key));
        }
    }

    private static Component createHeader() {
        return SeahorseBox.createVerticalStrut(0.5F);
    }

    private JComponent createBody() {
        pagesLayout = new CardLayout();
        pages = UIName.set(new JPanel(pagesLayout), "MultiBigNumberPanel.4");
        pages.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // A resize rebuilds only when rows per page or the page count actually changes, so
                // ordinary resizes keep the existing pages.
                rebuildPages(true);
            }
        });
        return pages;
    }

    private JComponent createFooter() {
        footer = UIName.set(new CustomPanel(new BorderLayout()), "MultiBigNumberPanel.1");
        footer.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(null, 2F));
        pageSwitcher = createPageSwitcher();
        footer.add(pageSwitcher, BorderLayout.CENTER);
        return footer;
    }

    private BulletSwitcher createPageSwitcher() {
        BulletSwitcher switcher = UIName.set(new BulletSwitcher(), "MultiBigNumberPanel.2");
        // Clicking a bullet switches pages through setPage.
        switcher.addSelectionListener(this::setPage);
        return switcher;
    }

    private void setPage(int index) {
        // Out-of-range indexes are ignored, including -1 when rebuildPages finds no pages.
        if (index < 0 || index >= pageCount) return;

        currentPageIndex = index;
        pagesLayout.show(pages, pageId(currentPageIndex));
    }

    private static String pageId(int index) {
        return String.valueOf(index);
    }

    private void rebuildPages(boolean onlyIfPageCountChanged) {
        int newMaxItemsOnPage = calculateMaxItemsOnPage();
        int newPageCount = calculatePageCount(newMaxItemsOnPage);

        if (onlyIfPageCountChanged && newMaxItemsOnPage == maxItemsOnPage && newPageCount == pageCount) return;

        maxItemsOnPage = newMaxItemsOnPage;
        pageCount = newPageCount;
        // Removing all pages detaches the rows; createSinglePage adds each row to its new page.
        pages.removeAll();
        for (int i = 0; i < pageCount; i++) {
            pages.add(createSinglePage(getItemsForPage(i)), pageId(i));
        }
        // Keeps the current page if it still exists, otherwise moves to the last page. For
        // example, standing on index 2 and shrinking to 2 pages gives min(2, 1), which shows index
        // 1.
        setPage(Math.min(currentPageIndex, pageCount - 1));
        updatePageSwitcher();
    }

    private JComponent createSinglePage(List<K> keys) {
        JPanel itemListPanel = UIName.set(new JPanel(), "MultiBigNumberPanel.5");
        itemListPanel.setLayout(new SeahorseVerticalLineLayout(0F, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));
        // A Swing component has only one parent, so each row can sit on only one page at a time.
        keys.forEach(key -> itemListPanel.add(items.get(key)));

        ItemListLayerUI layerUI = new ItemListLayerUI(itemListPanel, keys);
        JLayer<Component> jLayer = new JLayer<>(itemListPanel, layerUI);
        // Without this mask the layer UI would not receive mouse and motion events from the rows
        // inside the layer.
        jLayer.setLayerEventMask(layerUI.getMouseEventMask());
        return jLayer;
    }

    private List<K> getItemsForPage(int index) {
        // Slices the model's key list. With 5 rows per page and 8 keys, index 1 covers keys 5 to
        // 7. When maxItemsOnPage is 0, the single page gets an empty slice.
        int fromIndex = index * maxItemsOnPage;
        int toIndex = Math.min((index + 1) * maxItemsOnPage, model.getKeys().size());
        return model.getKeys().subList(fromIndex, toIndex);
    }

    private void updatePageSwitcher() {
        // A single page needs no switcher, so the footer is hidden.
        if (pageCount > 1) {
            pageSwitcher.setCount(pageCount);
            pageSwitcher.setSelectedIndex(currentPageIndex);
            footer.setVisible(true);
            footer.repaint();
        } else {
            footer.setVisible(false);
        }
    }

    private int calculatePageCount(int maxItemsOnPage) {
        // No items: keep a single empty page.
        if (maxItemsOnPage == 0)
            return 1;

        // Ceiling division: 8 rows at 5 per page give 2 pages, and 10 rows also give 2.
        int totalItems = items.size();
        if (totalItems % maxItemsOnPage == 0)
            return totalItems / maxItemsOnPage;
        return (totalItems / maxItemsOnPage) + 1;
    }

    private int calculateMaxItemsOnPage() {
        // Item height is unknown until the look and feel is applied.
        if (itemHeight <= 0) return 1;

        int totalItems = items.size();
        // If all rows fit with the inset at top and bottom, they all go on one page with no footer
        // space reserved. This returns 0 when there are no rows and the height covers both insets.
        // Otherwise space is reserved for one inset and the footer. Example: height 300, inset 10,
        // row 50, footer 30 and 8 rows; 280 is less than 400, so (300 - 10 - 30) / 50 gives 5 rows
        // per page.
        if (getHeight() - 2 * vInset >= totalItems * itemHeight) {
            return totalItems;
        } else {
            int maxItemsOnPage = (getHeight() - vInset - footerHeight) / itemHeight;
            // Even a panel too short for one row shows one row per page.
            if (maxItemsOnPage < 1) {
                maxItemsOnPage = 1;
            }
            return maxItemsOnPage;
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
        // These font-unit sizes match the row's 3.6 layout height, the footer's 2 and the header
        // strut's 0.5, so the page math uses the same sizes the layouts apply.
        itemHeight = fontSizeResolver.convertFontSizeToPixels(3.6F);
        footerHeight = fontSizeResolver.convertFontSizeToPixels(2F);
        vInset = fontSizeResolver.convertFontSizeToPixels(0.5F);
        // Rebuilds in full, because new pixel sizes can change rows per page even when the
        // component size is unchanged.
        rebuildPages(false);
    }

    /**
     * Per-page mouse handler: it tracks which of this page's keys is under the cursor, highlights
     * that row and runs the model action on click.
     */
    private class ItemListLayerUI extends SeahorseLayerUI<Component> {
        private final JComponent itemContainer;
        /**
         * The keys placed on this page, in display order.
         */
        private final List<K> trackedKeys;
        private K currentHoveredKey;

        public ItemListLayerUI(JComponent itemContainer, List<K> trackedKeys) {
            this.itemContainer = itemContainer;
            this.trackedKeys = trackedKeys;
        }

        public long getMouseEventMask() {
            return AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK;
        }

        @Override
        protected void processMouseEvent(MouseEvent e, JLayer<? extends Component> jLayer) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    // A click first refreshes the hover so that the action runs for the row
                    // actually under the cursor.
                    processMouseMotionEvent(e, jLayer);
                    runAction();
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    processMouseMotionEvent(e, jLayer);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    // Leaving the layer always drops the highlight.
                    clearHover();
                    break;
            }
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends Component> jLayer) {
            Object source = e.getSource();
            // Events come from the row component under the mouse; converting them makes the point
            // relative to the layer before hit-testing.
            if (source instanceof Component && source != jLayer) {
                e = SwingUtilities.convertMouseEvent((Component) source, e, jLayer);
            }
            updateHover(e.getPoint());
        }

        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {

        }

        private void updateHover(Point mousePosition) {
            // Staying inside the highlighted row skips the search.
            if (currentHoveredKey != null && isUnderCursor(currentHoveredKey, mousePosition))
                return;

            clearHover();

            // Rows whose key has no action are never highlighted or clickable, and the first match
            // in page order wins.
            currentHoveredKey = trackedKeys.stream()
                    .filter(key -> model.hasAction(key) && isUnderCursor(key, mousePosition))
                    .findFirst()
                    .orElse(null);

            if (currentHoveredKey != null) {
                items.get(currentHoveredKey).setHover(true);
            }
        }

        private boolean isUnderCursor(K key, Point mousePosition) {
            MultiBigNumberItem<?, ?> item = items.get(key);
            // The position is treated as coordinates of the item container and mapped into the
            // row, so contains tests against the row's own bounds.
            Point p = SwingUtilities.convertPoint(itemContainer, mousePosition, item);
            return item.contains(p);
        }

        private void clearHover() {
            if (currentHoveredKey != null) {
                items.get(currentHoveredKey).setHover(false);
            }
            currentHoveredKey = null;
        }

        private void runAction() {
            if (currentHoveredKey != null) {
                model.executeAction(currentHoveredKey);
            }
        }
    }
}
