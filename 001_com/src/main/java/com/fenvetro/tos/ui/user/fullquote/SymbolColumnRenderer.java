/*
 * Renders one table cell as a symbol, its reference symbol and namespace, optional AM-settled and
 * active markers, and a right-aligned strip of event icons for exto, splits, dividends, earnings,
 * conference calls and news. getTableCellRendererComponent fills the labels through setValue,
 * takes color schemes from the table, then rebuilds the icon strip through fillIcons. Each call
 * resets label texts, visibility and icon-strip contents, so nothing from the previously rendered
 * cell carries over. Clicks go through consumeEditEvent, which lays the renderer out at the cell's
 * bounds, hit-tests the icon strip, and schedules either the exto popup or a news actions popup.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.qsheet.ExtoLabel;
import com.fenvetro.tos.ui.user.qsheet.OptionsDropDown;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tface.LatestNewsInfo;
import com.fenvetro.tos.ui.user.toslaf.scheme.size.TosControlsSizeScheme;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.watchlist.WatchListPanel;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SymbolColumnRenderer extends CustomPanel implements LAFAware, EditConsumingRenderer, TableCellRenderer {
	/**
	 * Every SVG icon below shares this size, read per look-and-feel; the cast fails if the
	 * controls size scheme is not a TosControlsSizeScheme.
	 */
	private static final ResourceGetter<FontSizeDimension> ICON_SIZE_GETTER =
		new SingleResourceGetter<>(laf -> ((TosControlsSizeScheme)laf.getControlsSizeScheme()).getSymbolColumnIconDimension());
	public static final PropertyKey<NewsActionsPopupPanel.NewsViewer> NEWS_VIEWER = new PropertyKey<>();

	//////////////////// ICONS ////////////////////

	@NonNls
	public static final Icon EXTO_ICON = new SeahorseSVGIcon(new SVGGetter("icon_exto_eligible"), ICON_SIZE_GETTER);
	@NonNls
	public static final Icon SPLIT_ICON = new SeahorseSVGIcon(new SVGGetter("icon_events_splits"), ICON_SIZE_GETTER);
	@NonNls
	public static final Icon DIVIDEND_ICON = new SeahorseSVGIcon(new SVGGetter("icon_events_dividends"), ICON_SIZE_GETTER);
	@NonNls
	public static final Icon EARNINGS_ICON = new SeahorseSVGIcon(new SVGGetter("icon_events_earnings"), ICON_SIZE_GETTER);
	@NonNls
	public static final Icon EARNINGS_UNCONFIRMED_ICON = new SeahorseSVGIcon(new SVGGetter("icon_events_earnings_unconf"), ICON_SIZE_GETTER);
	@NonNls
	public static final Icon CONFERENCE_CALL_ICON = new SeahorseSVGIcon(new SVGGetter("icon_events_conference_calls"), ICON_SIZE_GETTER);
	@NonNls
	public static final Icon NEWS_ICON = new SeahorseSVGIcon(new SVGGetter("icon_events_news"), ICON_SIZE_GETTER);
	/**
	 * Shown in place of NEWS_ICON once the symbol's latest news has been viewed.
	 */
	@NonNls
	public static final Icon NEWS_ICON_VIEWED = new SeahorseSVGIcon(new SVGGetter("icon_events_news_disabled", true), ICON_SIZE_GETTER,
			null, .5f);
	public static final Icon ACTIVE_ICON = new SeahorseColoredCharacterIcon(IconFontCharacter.ACTIVE, new SimpleColorGetter(ColorKey.D_129, ColorKey.B_226));

	//////////////////// COMPONENTS ////////////////////

	protected final JLabel extoIconLabel = new JLabel(EXTO_ICON);
	protected final JLabel splitIconLabel = UIName.set(new JLabel(SPLIT_ICON), "SymbolColumnRenderer.3");
	protected final JLabel dividendIconLabel = UIName.set(new JLabel(DIVIDEND_ICON), "SymbolColumnRenderer.5");
	protected final JLabel earningsIconLabel = UIName.set(new JLabel(EARNINGS_ICON), "SymbolColumnRenderer.2");
	protected final JLabel earningsUnconfirmedIconLabel = UIName.set(new JLabel(EARNINGS_UNCONFIRMED_ICON), "SymbolColumnRenderer.11");
	protected final JLabel conferenceCallIconLabel = UIName.set(new JLabel(CONFERENCE_CALL_ICON), "SymbolColumnRenderer.10");
	protected final JLabel newsIconLabel = UIName.set(new JLabel(NEWS_ICON), "SymbolColumnRenderer.12");
	protected final JLabel newsViewedIconLabel = UIName.set(new JLabel(NEWS_ICON_VIEWED), "SymbolColumnRenderer.9");
	protected final JLabel activeIconLabel = new ActiveLabel();
	protected final SeahorseTableFocusBorder border;
	protected final CustomLabel symbolLabel;
	protected final CustomLabel symbolRefLabel;
	protected final CustomLabel symbolNamespaceLabel;
	protected final AmLabel amIconLabel = new AmLabel();
	protected final ExtoPopup extoPopup = new ExtoPopup();

	/**
	 * If no getter is set through the setter, the first rendered cell's getter is stored here and
	 * kept for later cells, which then use it for unselected rows.
	 */
	private ResourceGetter<? extends ComponentColorScheme> refLabelColorGetter;
	protected final JPanel iconsPanel;
	/**
	 * The last look-and-feel applied, so repeated notifications with the same instance skip the
	 * icon refresh.
	 */
	private SeahorseLookAndFeel laf;


	public SymbolColumnRenderer() {
		// The layout lays out exactly two children, the symbol panel and then the icons panel, so
		// the order of the add calls below matters.
		setLayout(new SymbolColumnRendererLayout());
		setBorder(border = new SeahorseTableFocusBorder());

		JPanel symbolPanel = UIName.set(new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, true, 0, 0)), "SymbolColumnRenderer.4");
		add(symbolPanel);
		symbolPanel.add(symbolLabel = UIName.set(new CustomLabel(), "SymbolColumnRenderer.6"));
		symbolPanel.add(symbolRefLabel = UIName.set(new CustomLabel(), "SymbolColumnRenderer.7"));
		symbolPanel.add(symbolNamespaceLabel = UIName.set(new CustomLabel(), "SymbolColumnRenderer.8"));
		symbolPanel.add(amIconLabel);
		symbolPanel.add(activeIconLabel);

		add(iconsPanel = UIName.set(new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.RIGHT, true, false, 0, 0)), "SymbolColumnRenderer.1"));
		setOpaque(false);
	}

	/**
	 * Must be called before the first render to take effect for every cell; otherwise the first
	 * cell's scheme getter fills the field.
	 */
	public void setSymbolRefLabelColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> getter) {
		this.refLabelColorGetter = getter;
	}

	@Override
	public String getToolTipText() {
		// Appends the AM-settled note when the AM icon is visible for the cell last rendered.
		return amIconLabel.getToolTipText(super.getToolTipText());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Runs first so that symbolRefLabel already holds this cell's text when its visibility is
		// decided below.
		setValue(value);
		// Throws ClassCastException for a JTable that is not a NodeTable.
		ResourceGetter<? extends ComponentColorScheme> getter = ((NodeTable)table).
			getRendererColorSchemeGetter(row, column, isSelected, hasFocus, value);

		setColorSchemeGetter(getter);

		if (refLabelColorGetter == null) {
			refLabelColorGetter = getter;
		}

		symbolLabel.setColorSchemeGetter(getter);

		// An empty reference symbol is hidden so it takes no width in the symbol panel.
		symbolRefLabel.setVisible(!symbolRefLabel.getText().isEmpty());
		// Selected rows use the cell's own scheme so all text matches the selection; unselected
		// rows use the reference color.
		symbolRefLabel.setColorSchemeGetter(isSelected ? getter : refLabelColorGetter);
		symbolNamespaceLabel.setColorSchemeGetter(isSelected ? getter : refLabelColorGetter);

		// The AM-settled marker is only computed for paged full quote tables and is hidden for any
		// other table.
		if (table instanceof WatchListPanel.PagedFullQuoteTable) {
			WatchListPanel.PagedFullQuoteTable t = (WatchListPanel.PagedFullQuoteTable)table;
			boolean isAmSettled = t.isAmSettled(row);
			amIconLabel.setVisible(isAmSettled);
			if (isAmSettled) {
				amIconLabel.setColorSchemeGetter(isSelected ? getter : refLabelColorGetter);
			}
		} else {
			amIconLabel.setVisible(false);
		}

		border.setFocused(hasFocus);

		// Cleared before fillIcons adds back only the icons that apply to this cell.
		iconsPanel.removeAll();

		Optional.ofNullable(extoIconLabel.getParent()).ifPresent(c -> c.remove(extoIconLabel));
		// Icons need the table's context descriptor, so they are shown only for a CdNodeTable and
		// a non-null value.
		if (table instanceof CdNodeTable && value != null) {
			fillIcons(((CdNodeTable)table).getContextDescriptor(), value);
		}

		return this;
	}

	/**
	 * A SymbolFormattedValue has its default namespace dropped and is then split into symbol and
	 * namespace parts; any other value is shown through toString, with null shown as empty text.
	 */
	protected void setValue(Object value) {
		if (value instanceof SymbolFormattedValue) {
			SymbolFormattedValue formattedValue = (SymbolFormattedValue)value;
			String symbol = FutureUtil.dropDefaultNamespace(formattedValue.getSymbol());
			String symbolPart = SymbolUtil.dropNamespace(symbol);
			String namespacePart = SymbolUtil.getNamespace(symbol);
			symbolLabel.setText(symbolPart);
			symbolRefLabel.setText(dropNamespaceInRefSymbol(formattedValue.getRefSymbol()));
			symbolNamespaceLabel.setText(namespacePart);
			activeIconLabel.setVisible(formattedValue.isActive());
		} else {
			symbolRefLabel.setText("");
			symbolLabel.setText(value == null ? "" : value.toString());
			symbolNamespaceLabel.setText("");
			activeIconLabel.setVisible(false);
		}
	}

	/**
	 * Keeps the result of dropNamespace and re-appends the original's last character; an empty
	 * string is returned unchanged and a null one throws at isEmpty.
	 */
	private String dropNamespaceInRefSymbol(String refSymbol) {
		return !refSymbol.isEmpty() ? SymbolUtil.dropNamespace(refSymbol) + refSymbol.charAt(refSymbol.length() - 1) : refSymbol;
	}

	@Override
	public boolean consumeEditEvent(ContextDescriptor cd, JTable table, int row, int column, Rectangle rendererBounds, EventObject e) {
		// Only mouse events are handled; returning false leaves the event to normal editing.
		if (!(e instanceof MouseEvent)) return false;

		MouseEvent me = (MouseEvent)e;
		Object value = table.getValueAt(row, column);
		if (value == null) return false;
		// The renderer is sized to the cell and laid out again so iconsPanel's position matches
		// the clicked cell before hit-testing.
		setBounds(rendererBounds);
		doLayout();

		// Converts the click into icon-panel coordinates; for a click at x=250 in a cell starting
		// at x=200 whose icons panel sits at x=40, x becomes 10.
		int x = me.getX() - rendererBounds.x - iconsPanel.getX();
		int y = me.getY() - rendererBounds.y - iconsPanel.getY();

		// Clicks outside the icon strip, including on the symbol text, are not consumed.
		if (!iconsPanel.contains(x, y)) return false;
		me.consume();
		processConsumedEvent(me, cd, table, row, value, x, y);
		return true;
	}

	/**
	 * Returns the raw symbol with its namespace, unlike the displayed text; a null value would
	 * throw, so callers check for null first.
	 */
	protected String getUnderlyingSymbol(Object value) {
		return value instanceof SymbolFormattedValue ? ((SymbolFormattedValue)value).getSymbol() : value.toString();
	}

	/**
	 * A hit on the exto label counts only while it is attached; any other point in the icon strip
	 * opens the news actions popup. Both popups are deferred through Threads.invokeLater until
	 * handling of the current event has finished.
	 */
	protected void processConsumedEvent(MouseEvent me, ContextDescriptor cd, JTable table, int row, Object value, int x, int y) {
		if (labelContains(extoIconLabel, x, y) && extoIconLabel.getParent() != null) {
			Threads.invokeLater(() -> showExtoPopup(table));
		} else {
			Threads.invokeLater(() -> showNewsActionsPopupPanel(table, row, cd, getUnderlyingSymbol(value)));
		}
	}

	/**
	 * Translates icon-panel coordinates into the label's own coordinates before the bounds check.
	 */
	protected boolean labelContains(JLabel label, int x, int y) {
		return label.contains(x - label.getX(), y - label.getY());
	}

	protected void showNewsActionsPopupPanel(JTable table, int row, ContextDescriptor cd, String symbol) {
		JPanel popupPanel = UIName.set(new NewsActionsPopupPanel(cd, symbol, areNewsLimited(table, row), getNewsViewer(table)),
			"SymbolColumnRenderer.14");
		DetailsPopupMenu popupMenu = UIName.set(new DetailsPopupMenu(symbol, popupPanel), "SymbolColumnRenderer.13");
		SeahorsePopupUtil.popupWithMousePosition(popupMenu, table);
	}

	protected void showExtoPopup(JTable table) {
		SeahorsePopupUtil.popupWithMousePosition(extoPopup, table);
	}

	/**
	 * Casts the row entity to FullQuoteEntity; a disabled entity is passed to the popup as limited
	 * news.
	 */
	protected boolean areNewsLimited(JTable table, int row) {
		FullQuoteEntity entity = (FullQuoteEntity)((NodeTable)table).getEntity(row);
		return entity.isDisabled();
	}

	/**
	 * Throws ClassCastException unless the table is a BaseQuoteTable.
	 */
	protected NewsActionsPopupPanel.NewsViewer getNewsViewer(JTable table) {
		return ((BaseQuoteTable)table).getNewsViewer();
	}

	/**
	 * The add order fixes the left-to-right icon order: exto, split, dividend, earnings,
	 * conference call, news. A missing corporate-actions or latest-news central skips its group of
	 * icons.
	 */
	protected void fillIcons(ContextDescriptor cd, Object value) {
		final CorpActionsCentral central = CorpActionsCentral.KEY.getValue(cd);
		final LatestNewsCentral lnCentral = LatestNewsCentral.lookup(cd);

		String symbol = getUnderlyingSymbol(value);

		if (GlobalParametersProperty.getGlobalParameters(cd).getExtoSymbols().contains(symbol))
			iconsPanel.add(extoIconLabel);

		if (central != null) {
			SplitData s = central.getSplits(symbol);
			if (s != null)
				iconsPanel.add(splitIconLabel);

			DividendData d = central.getDividends(symbol);
			if (d != null)
				iconsPanel.add(dividendIconLabel);

			EarningsData e = central.getEarnings(symbol);
			if (e != null)
				iconsPanel.add(e.getEstimatedEtype() == EarningsData.Etype.UNCONFIRMED ? earningsUnconfirmedIconLabel : earningsIconLabel);

			ConferenceCallData ccd = central.getConfCalls(symbol);
			if (ccd != null)
				iconsPanel.add(conferenceCallIconLabel);
		}

		if (lnCentral != null) {
			LatestNewsInfo newsInfo = lnCentral.getLatestNews(symbol);
			if (newsInfo != null) {
				// One news icon at most: the dimmed variant once the symbol's news has been
				// viewed.
				iconsPanel.add(lnCentral.isViewed(symbol) ? newsViewedIconLabel : newsIconLabel);
			}
		}
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		if (this.laf == laf) return;
		this.laf = laf;
		updateIconComponents();
	}

	/**
	 * The icon labels are refreshed one by one because those not currently in iconsPanel sit
	 * outside the renderer's component tree.
	 */
	protected void updateIconComponents() {
		for (JComponent component : new JComponent[] { extoIconLabel, splitIconLabel, dividendIconLabel, earningsIconLabel, earningsUnconfirmedIconLabel,
			conferenceCallIconLabel, newsIconLabel, newsViewedIconLabel })
		{
			LAFUtil.updateComponentTreeUI(component);
		}
	}

	/**
	 * With exactly two children, the icons panel gets its preferred width as far as the symbol
	 * panel's preferred width leaves room, and the symbol panel takes the rest; any other child
	 * count falls back to the plain flow layout.
	 */
	private static class SymbolColumnRendererLayout extends OneLineFlowLayout {
		private static final long serialVersionUID = -5888232965322826200L;

		public SymbolColumnRendererLayout() {
			super(OneLineFlowLayout.Align.LEFT);
		}

		@Override
		public void layoutContainer(Container target) {
			synchronized (target.getTreeLock()) {
				if (target.getComponentCount() != 2) {
					super.layoutContainer(target);
					return;
				}

				Insets insets = target.getInsets();
				int maxWidth = target.getWidth() - (insets.left + insets.right);
				int targetHeight = target.getHeight() - (insets.top + insets.bottom);

				Component symbolComponent = target.getComponent(0);
				Component iconsComponent = target.getComponent(1);

				// For maxWidth 100, symbol preferred 70 and icons preferred 50, icons get min(30,
				// 50)=30 and the symbol 70; with symbol preferred 120, min(-20, 50) is clamped to
				// 0 and the symbol gets all 100.
				int iconsComponentWidth = Math.max(Math.min(maxWidth - symbolComponent.getPreferredSize().width, iconsComponent.getPreferredSize().width), 0);
				int symbolComponentWidth = maxWidth - iconsComponentWidth;

				symbolComponent.setBounds(insets.left, insets.top, symbolComponentWidth, targetHeight);
				iconsComponent.setBounds(insets.left + symbolComponentWidth, insets.top, iconsComponentWidth, targetHeight);
			}
		}
	}

	/**
	 * Starts hidden; getTableCellRendererComponent shows it only for AM-settled rows.
	 */
	private static class AmLabel extends IconLabel {
		AmLabel() {
			super(SeahorseIconsCache.getIcon(IconFontCharacter.EXPIRATION_AM), 0.5f);
			setVisible(false);
		}

		@Nullable
		String getToolTipText(@Nullable String toolTipText) {
			if (!isVisible()) return toolTipText;
			if (toolTipText != null && !toolTipText.isEmpty()) {
				return String.format("%s (%s)", toolTipText, OptionsDropDown.AM_SETTLED);
			} else {
				return OptionsDropDown.AM_SETTLED;
			}
		}
	}

	private static class ActiveLabel extends IconLabel {
		public ActiveLabel() {
			super(ACTIVE_ICON, 1f);
		}
	}

	/**
	 * Draws nothing when squeezed below its preferred width, so a clipped icon is never partly
	 * painted.
	 */
	private static abstract class IconLabel extends CustomLabel {

		IconLabel(@NotNull Icon icon, float leftMargin) {
			super(icon);
			setBorder(new SeahorseEmptyBorder(0, leftMargin, 0, 0));
		}

		@Override
		public void paint(Graphics g) {
			if (noSpaceEnough()) {
				return;
			}
			super.paint(g);
		}

		private boolean noSpaceEnough() {
			return getWidth() < getPreferredSize().width;
		}
	}

	/**
	 * Popup with three text lines stacked vertically: the exto-eligible title and two explanatory
	 * lines.
	 */
	public static class ExtoPopup extends FormPopupMenu {

		public ExtoPopup() {
			super(getLabels());
		}

		private static JPanel getLabels() {
			JPanel labels = new JPanel(new SeahorseVerticalLineLayout(0.3f));
			labels.setBorder(new SeahorseEmptyBorder(0.1f));
			labels.add(new JLabel(ExtoLabel.EXTO_ELIGIBLE));
			labels.add(new JLabel(ExtoLabel.EXTO_TOOLTIP1));
			labels.add(new JLabel(ExtoLabel.EXTO_TOOLTIP2));
			return labels;
		}
	}
}
