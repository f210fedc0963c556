/*
 * Symbol-column renderer for position header rows that shows the underlying symbol and adds
 * warning icons. Each getTableCellRendererComponent call stores the row's PositionHeaderEntity in
 * phe before delegating to the superclass; fillIcons and processConsumedEvent read phe, so they
 * depend on the last value passed to that call, and cleanup clears it. News and corporate-action
 * icons appear only when the user property allows, followed by the expiration and MSO warning
 * icons. Mouse clicks are routed by which icon lies under the point.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.fullquote.NewsActionsPopupPanel;
import com.fenvetro.tos.ui.user.fullquote.SymbolColumnRenderer;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.util.MSOMessageManager;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;

public class PHEIconRenderer extends SymbolColumnRenderer {
    public static final PHEIconRenderer DEFAULT = UIName.set(new PHEIconRenderer(), "PHEIconRenderer.2");

    protected final JLabel itmIconLabel = UIName.set(new JLabel(TosIconFactory.getItmWarningIcon()), "PHEIconRenderer.1");
	protected final JLabel msoIconLabel = UIName.set(new JLabel(TosIconFactory.getMSOIcon()), "PHEIconRenderer.3");
	protected PositionHeaderEntity phe;

    public PHEIconRenderer() {
	    // The superclass's active icon is hidden for these rows.
	    activeIconLabel.setVisible(false);
    }

	public void cleanup() {
		phe = null;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column) {
		// The cast requires every value given to this renderer to be a PositionHeaderEntity.
		phe = (PositionHeaderEntity)value;
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

    @Override
    protected void setValue(Object value) {
	    symbolLabel.setText(FutureUtil.dropDefaultNamespace(getUnderlyingSymbol(value)));
    }

	@Override
	protected void fillIcons(ContextDescriptor cd, Object value) {
		// The superclass icons are skipped when the user turned off news and corporate actions,
		// but the warning icons below are still added.
		if (UserProperties.get(cd, UserProperty.SHOW_NEWS_CORP_ACTIONS_ON_MONITOR)) {
			super.fillIcons(cd, value);
		}

		if (phe.isShowExpirationWarning()) {
			iconsPanel.add(itmIconLabel);
		}

		if (phe.isShowMSOWarning(cd)) {
			iconsPanel.add(msoIconLabel);
		}
	}

	@Override
	protected void processConsumedEvent(MouseEvent me, ContextDescriptor cd, JTable table, int row, Object value, int x, int y) {
		// A click on a shown MSO icon schedules the position message through Threads.invokeLater;
		// a click on a shown expiration icon is swallowed; any other click goes to the superclass
		// handling.
		if (phe.isShowMSOWarning(cd) && msoIconLabel.getBounds().contains(x, y)) {
			Threads.invokeLater(() -> MSOMessageManager.showPositionMessage(me));
		} else if (!phe.isShowExpirationWarning() || !itmIconLabel.getBounds().contains(x, y)) {
			super.processConsumedEvent(me, cd, table, row, value, x, y);
		}
	}

    @Override
    protected boolean areNewsLimited(JTable table, int row) {
        // News is never limited for header rows.
        return false;
    }

	@Override
	protected String getUnderlyingSymbol(Object value) {
		return ((PositionHeaderEntity)value).getSymbol();
	}

    @Override
    protected NewsActionsPopupPanel.NewsViewer getNewsViewer(JTable table) {
        return NEWS_VIEWER.getValue(((CdNodeTable)table).getContextDescriptor());
	}

    @Override
    protected void updateIconComponents() {
        // The two warning labels are refreshed as well, after the superclass's own icon
        // components.
        super.updateIconComponents();
        LAFUtil.updateComponentTreeUI(itmIconLabel);
        LAFUtil.updateComponentTreeUI(msoIconLabel);
    }
}
