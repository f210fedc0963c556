// Stand-in for the chart engine (com.fenvetro.toschart): the catalogue of economic data series,
// browsed by category or searched.
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.tos.data.fred.FredCategory;
import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.toschart.core.Storable;
import com.fenvetro.toschart.fred.dataprovider.CategoryProvider;
import com.fenvetro.toschart.fred.search.FredSearchEngine;
import com.fenvetro.toschart.fred.search.FredSearchResult;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLaf;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.stub.api.StubComponentProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shows the subcategories and series of one category; a double click opens a subcategory or picks
 * a series, which the selection listener is told of. Enter in the search field lists the series
 * found instead. The path of categories opened is the panel's state, stored as their ids joined by
 * commas.
 */
public class FredPanel extends JPanel implements Storable {
    private static final String ID = "FredPanel";

    private final CategoryProvider categoryProvider;
    private final FredSearchEngine searchEngine;
    private final Consumer<FredInstrument> selectionListener;
    private final List<Integer> path = new ArrayList<>();
    private final DefaultListModel<Object> items = new DefaultListModel<>();
    private final JLabel title = new JLabel();
    private String pageName = "";

    /**
     * @param stubProviderSupplier makes the provider of the placeholder shown while nothing is
     *                             loaded
     */
    public FredPanel(FredPanelLafOwner lafOwner, Supplier<StubComponentProvider> stubProviderSupplier,
            CategoryProvider categoryProvider, FredSearchEngine searchEngine,
                    Consumer<FredInstrument> selectionListener) {
        super(new BorderLayout());
        this.categoryProvider = categoryProvider;
        this.searchEngine = searchEngine;
        this.selectionListener = selectionListener;

        FredPanelLaf laf = lafOwner.getFredLaf();
        Color background = laf == null ? null : laf.getMainBackgroundColor();
        if (background != null) {
            setBackground(background);
        }

        JTextField search = new JTextField();
        search.addActionListener(e -> search(search.getText().trim()));
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        top.add(title, BorderLayout.NORTH);
        top.add(search, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);

        JList<Object> list = new JList<>(items);
        list.setCellRenderer((jList, value, index, selected, focused) -> {
            JLabel label = new JLabel(value instanceof FredCategory ? ((FredCategory) value).getDescription() + " >"
                : ((FredInstrument) value).getDescription());
            label.setOpaque(selected);
            if (selected) {
                label.setBackground(jList.getSelectionBackground());
            }
            return label;
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Object value = list.getSelectedValue();
                if (e.getClickCount() < 2 || value == null) {
                    return;
                }
                if (value instanceof FredCategory) {
                    path.add(((FredCategory) value).getId());
                    loadCurrent();
                } else {
                    selectionListener.accept((FredInstrument) value);
                }
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        toFirstLevel();
    }

    /**
     * Back to the root category.
     */
    public void toFirstLevel() {
        path.clear();
        loadCurrent();
    }

    /**
     * The name of the page shown: the category's description, or the search.
     */
    public String getPageName() {
        return pageName;
    }

    /**
     * The path of categories opened; a copy.
     */
    public List<Integer> getPanelsState() {
        return new ArrayList<>(path);
    }

    public void initFromPanelsState(List<Integer> panelsState) {
        path.clear();
        path.addAll(panelsState);
        loadCurrent();
    }

    public String getId() {
        return ID;
    }

    public String getState() {
        return path.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    public void applyState(String state) {
        List<Integer> ids = new ArrayList<>();
        for (String id : state.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        initFromPanelsState(ids);
    }

    private void loadCurrent() {
        int categoryId = path.isEmpty() ? FredCategory.ROOT_CATEGORY_ID : path.get(path.size() - 1);
        categoryProvider.loadCategory(categoryId).whenComplete((category, error) -> SwingUtilities.invokeLater(() -> {
            items.clear();
            if (category == null) {
                show(error == null ? "" : error.getMessage());
                return;
            }
            category.getSubcategories().forEach(items::addElement);
            category.getInstruments().forEach(items::addElement);
            show(category.getDescription());
        }));
    }

    private void search(String pattern) {
        if (pattern.isEmpty()) {
            loadCurrent();
            return;
        }
        searchEngine.searchAsync(pattern, (results, error) -> SwingUtilities.invokeLater(() -> {
            items.clear();
            if (results != null) {
                results.stream().map(FredSearchResult::getInstrument).forEach(items::addElement);
            }
            show("Search: " + pattern);
        }));
    }

    private void show(String page) {
        pageName = page == null ? "" : page;
        title.setText(pageName);
    }
}
