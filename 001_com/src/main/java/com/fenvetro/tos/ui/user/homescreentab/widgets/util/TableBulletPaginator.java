/*
 * Shows a long entity list one viewport-sized page at a time in a table, with a BulletSwitcher of
 * one bullet per page. Rows per page and the page count are recomputed whenever the scroll pane is
 * resized or the entities change. Choosing a bullet, or any recompute, sets the table's entity
 * list to the current page's slice. The values currentPage, rowsInPage and pages are shared
 * between these paths and must be updated in that order.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

public class TableBulletPaginator<T> {

    /**
     * The caller's list is kept as given, not copied; each page is a subList view of it.
     */
    private List<T> entities = new ArrayList<>();

    private final TosNodeTable<T> table;
    private final JScrollPane scroller;
    private final BulletSwitcher switcher;

    private int currentPage;
    private int rowsInPage;
    private int pages;

    public TableBulletPaginator(TosNodeTable<T> table, JScrollPane scroller) {
        this.table = table;
        this.scroller = scroller;
        this.switcher = UIName.set(new BulletSwitcher(), "TableBulletPaginator.1");
        switcher.setBorder(new SeahorseEmptyBorder(1f));
        // A bullet's index is used directly as the page number.
        switcher.addSelectionListener(this::selectPage);
        // A taller or shorter viewport changes rows per page, so the pages are recomputed on every
        // resize.
        scroller.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateSwitcher();
            }
        });
    }

    public void setEntities(List<T> entities) {
        this.entities = entities;
        updateSwitcher();
        selectPage(currentPage);
    }

    public BulletSwitcher getSwitcher() {
        return switcher;
    }

    private void updateSwitcher() {
        int rows = entities.size();
        int rowHeight = table.getRowHeight();
        int height = scroller.getViewport().getHeight();
        // At least one row per page, which also avoids division by zero. Example: a 95-pixel
        // viewport with 20-pixel rows gives 4 rows per page.
        rowsInPage = Math.max(height / rowHeight, 1);
        // Before the viewport has a height, pages keeps its previous value, which starts at 0.
        // Example: 10 rows at 4 per page gives 2 + 1 = 3 pages.
        if(height > 0) {
            pages = rows / rowsInPage + (rows % rowsInPage > 0 ? 1 : 0);
        }
        // Shrinking can move the bullet selection and fire selectPage through the listener, so
        // currentPage may change here.
        switcher.setCount(pages);
        // With one page or none, the bullets are hidden.
        switcher.setVisible(pages > 1);
        selectPage(currentPage);
    }

    private void selectPage(int i) {
        // Clamps the page into range: past the end goes to the last page, and zero pages or a
        // negative index give 0.
        if (i >= pages) {
            i = Math.max(pages - 1, 0);
        }
        i = Math.max(i, 0);
        currentPage = i;

        // Both bounds are clamped to the list size, so the last page may be shorter. Example: 10
        // entities at 4 per page, page 2 gives start 8 and end 10, and that slice becomes the
        // table's entities.
        int start = Math.min(rowsInPage * i, entities.size());
        int end = Math.min(rowsInPage * (i + 1), entities.size());

        ((ArrayEntityList<T>) table.getModel().getEntityList()).setEntities(entities.subList(start, end));
    }
}
