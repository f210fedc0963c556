/*
 * Holds the widget's view and grouping choices, persists them through preference nodes, and
 * notifies one Runnable after bulk changes. The single-field setters change a field without
 * notifying. Only updateFrom and loadConfiguration run the listener, and only when one is set. A
 * fresh model starts at SYMBOL grouping, while the stored GROUP_BY node is declared with
 * ASSET_TYPE.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

public class PortfolioStructureModel implements Configurable {
    private static final Node<View> VIEW = Node.ofEnum("VIEW", View.CHART, View.class);
    private static final Node<GroupBy> GROUP_BY = Node.ofEnum("GROUP_BY", GroupBy.ASSET_TYPE, GroupBy.class);

    public enum View {
        CHART, DETAILS
    }

    public enum GroupBy {
        SYMBOL, ASSET_TYPE, SECTOR
    }

    private View view = View.CHART;
    private GroupBy groupBy = GroupBy.SYMBOL;
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private Runnable listener;

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    /**
     * The listener must be non-null, since it runs immediately after being stored.
     */
    public void setAndFireListener(Runnable listener) {
        setListener(listener);
        listener.run();
    }

    public void updateFrom(PortfolioStructureModel modelSrc) {
        this.view = modelSrc.view;
        this.groupBy = modelSrc.groupBy;
        if (listener != null) {
            listener.run();
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public GroupBy getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(GroupBy groupBy) {
        this.groupBy = groupBy;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        view = node.get(VIEW);
        groupBy = node.get(GROUP_BY);
        if (listener != null) {
            listener.run();
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(VIEW, view);
        node.put(GROUP_BY, groupBy);
    }
}
