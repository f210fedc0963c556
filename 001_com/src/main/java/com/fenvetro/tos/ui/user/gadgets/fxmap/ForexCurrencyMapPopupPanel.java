/*
 * Fills the hover popup for one currency pair and one market-center entity. updatePanel writes the
 * pair symbol into a child ContextDescriptor given to the top row's quote display, picks an arrow
 * from the mark percent change, switches the clock to the entity's time zone and rebuilds the
 * index rows, each with its own child descriptor. ServerTime events refresh the clock and
 * open/closed text between calls. Preferred size comes from the longest market-center text, not
 * the current contents, so the popup keeps one width across entities.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.data.forex.fxmap.MarketCenterIndex;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.regsheet.FullQuoteControl;
import com.fenvetro.tos.ui.user.regsheet.QuoteDisplayControl;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.TradingTime;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

public class ForexCurrencyMapPopupPanel extends JPanel implements PropertyListener {

    private static final String MARKET_IS_OPEN = LocalizerHook.getString_u("userbase.gadgets.fxmap.ForexCurrencyMapPopupPanel.MarketIsOpen", "Market is open");
    private static final String MARKET_IS_CLOSED = LocalizerHook.getString_u("userbase.gadgets.fxmap.ForexCurrencyMapPopupPanel.MarketIsClosed", "Market is closed");

    /**
     * Sample time text used only to measure the time label width in getPreferredSize.
     */
    @NonNls public static final String PM = "00:00 PM";

	private final ContextDescriptor cd;
	/**
	 * Reused formatter; updatePanel sets its time zone to the entity's, so the clock shows
	 * market-local time.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");

	private final JPanel topPanel;
	private final JPanel bottomPanel;
	private final JLabel symbolLabel;
	private final JLabel performanceArrowIcon;

	private final JLabel cityIcon;
	private final JLabel marketCenterInfoLabel;
	private final JLabel timeLabel;
	private final CustomLabel marketLabel;

	private final JPanel indexesPanel;
	/**
	 * Null until the first updatePanel; until then time updates skip the market label and the
	 * index rebuild returns early.
	 */
	private ForexCurrencyMapEntity entity;

	public ForexCurrencyMapPopupPanel(ContextDescriptor parentCd) {
		super(new MigLayout("ins 0, gapy 2, fillx"));
		// Child descriptor with the symbol key bound; updatePanel writes the pair symbol here, and
		// the top quote display is built with it.
		cd = new ContextDescriptor(parentCd);
		cd.bind(SymbolProperty.KEY);

		symbolLabel = UIName.set(new JLabel(), "ForexCurrencyMapPopupPanel.11");
		performanceArrowIcon = UIName.set(new JLabel(), "ForexCurrencyMapPopupPanel.12");
		cityIcon = UIName.set(new JLabel(), "ForexCurrencyMapPopupPanel.13");
		marketCenterInfoLabel = UIName.set(new JLabel(), "ForexCurrencyMapPopupPanel.14");
		timeLabel = UIName.set(new JLabel(), "ForexCurrencyMapPopupPanel.15");
		marketLabel = UIName.set(new CustomLabel(), "ForexCurrencyMapPopupPanel.5");
		indexesPanel = UIName.set(new JPanel(new MigLayout("ins 0, fillx")), "ForexCurrencyMapPopupPanel.16");
		topPanel = createTopPanel();
		add(topPanel, "grow, wrap 0");
		bottomPanel = createBottomPanel();
		add(bottomPanel, "grow");
		// Server-time ticks drive the clock refresh in propertyFired.
		cd.addListener(ServerTime.KEY, this);
	}

	private JPanel createTopPanel() {
		QuoteDisplayControl quoteDisplay = UIName.set(
                new QuoteDisplayControlWithoutPrefix(cd, QuotePriceType.MARK), "ForexCurrencyMapPopupPanel.6"
        );
		JPanel topPanel = UIName.set(new JPanel(new MigLayout("ins 3 6 3 4, fillx")), "ForexCurrencyMapPopupPanel.8");
		topPanel.add(symbolLabel, "pushx 0, gapright 12");
		topPanel.add(performanceArrowIcon);
		topPanel.add(quoteDisplay, "align right, pushx 1, gaptop 1");
		return topPanel;
	}

	private JPanel createBottomPanel() {
		marketCenterInfoLabel.setFont(marketCenterInfoLabel.getFont().deriveFont(Font.BOLD));
		timeLabel.setFont(timeLabel.getFont().deriveFont(Font.BOLD));
		marketLabel.setColorSchemeGetter(new SimpleForegroundLabelResourceGetter(ColorKey.D_107, ColorKey.B_207));

		JPanel bottomPanel = UIName.set(new JPanel(new MigLayout("ins 3 4 3 6, fillx")), "ForexCurrencyMapPopupPanel.7");
		bottomPanel.add(cityIcon, "spany, pushx 0, aligny top");
		bottomPanel.add(marketCenterInfoLabel, "pushx 1");
		bottomPanel.add(timeLabel, "align right, wrap");
		bottomPanel.add(marketLabel, "wrap");
		bottomPanel.add(indexesPanel, "grow, spanx");
		return bottomPanel;
	}

	public void updatePanel(FullQuoteEntity fqEntity, ForexCurrencyMapEntity entity) {
		symbolLabel.setText(fqEntity.getSymbol());
		SymbolProperty.KEY.setValue(cd, fqEntity.getSymbol());
		performanceArrowIcon.setIcon(getPerformanceArrowIcon(
                fqEntity.getFullQuote().getMarkPercentChange(Utils.getOms(cd))));

		this.entity = entity;
		// Entity and time zone must be set before updateTimeRelatedEntities, which reads both.
		dateFormat.setTimeZone(entity.getTiming().getTimeZone());
		cityIcon.setIcon(entity.getCityIcon(ForexCurrencyMapImageProviderImpl.INSTANCE));
		marketCenterInfoLabel.setText(entity.getMarketCenterInfo());
		updateTimeRelatedEntities();
		updateIndexesPanel();
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		if (key == ServerTime.KEY) {
			updateTimeRelatedEntities();
		}
	}

	private void updateTimeRelatedEntities() {
		// Before the first updatePanel the formatter uses its default time zone.
		timeLabel.setText(dateFormat.format(TradingTime.getMillis()));
		if (entity != null) {
			marketLabel.setText(getMarketText(entity));
		}
	}

	private static String getMarketText(ForexCurrencyMapEntity entity) {
		return ForexCurrencyMapPanel.isMarketOpen(entity) ? MARKET_IS_OPEN : MARKET_IS_CLOSED;
	}

	private void updateIndexesPanel() {
		// Old rows are removed before the null check, so a null entity leaves the panel empty.
		indexesPanel.removeAll();
		if (entity == null) {
			return;
		}
		// Each index adds a bold name label and a quote panel that ends the row with wrap.
		for (MarketCenterIndex index : entity.getIndexes()) {
			JLabel indexLabel = UIName.set(new JLabel(index.getName() + ":"), "ForexCurrencyMapPopupPanel.1");
			indexLabel.setFont(indexLabel.getFont().deriveFont(Font.BOLD));
			indexesPanel.add(indexLabel);
			indexesPanel.add(createQuoteLabel(index.getSymbol()), "align right, wrap");
		}
		Util.trueRepaint(indexesPanel);
	}

	private JPanel createQuoteLabel(String symbol) {
		// A separate child descriptor per row keeps each row's symbol apart from the popup's pair
		// symbol and from other rows.
		ContextDescriptor cd = new ContextDescriptor(this.cd);
		cd.bind(SymbolProperty.KEY);
		FullQuoteControl markLabel = UIName.set(new FullQuoteControl(cd, FullQuoteColoring.COLORING_MARK, false), "ForexCurrencyMapPopupPanel.9");
		FullQuoteControl percentChangeLabel = UIName.set(
				new FullQuoteControl(cd, FullQuoteColoring.COLORING_MARK_PERCENT_CHANGE, false), "ForexCurrencyMapPopupPanel.2"
		);
		percentChangeLabel.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
		JPanel panel = UIName.set(new JPanel(new MigLayout("ins 0")), "ForexCurrencyMapPopupPanel.4");
		panel.add(markLabel);
		panel.add(percentChangeLabel, "aligny 5");
		// The symbol is set only after both controls have been built on this descriptor.
		SymbolProperty.KEY.setValue(cd, symbol);
		return panel;
	}

	private static Icon getPerformanceArrowIcon(double percentChange) {
		// Zero and NaN give no icon, since every comparison with NaN is false.
		if (percentChange < 0) {
			return ForexCurrencyMapResources.PERFORMANCE_ARROW_NEGATIVE;
		}
		else if (percentChange > 0) {
			return ForexCurrencyMapResources.PERFORMANCE_ARROW_POSITIVE;
		}
		return null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		BufferedImage backgroundImage = ForexCurrencyMapResources.POPUP_BACKGROUND;
		g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), null);
	}

	@Override
	public Dimension getPreferredSize() {
		// Sizes for the entity whose major city plus market center text is longest, starting from
		// USD; ties keep the earlier one.
		ForexCurrencyMapEntity maxMarketCenterInfoEntity = ForexCurrencyMapEntity.USD;
		for (ForexCurrencyMapEntity entity : ForexCurrencyMapEntity.values()) {
			if (entity.getMajorCity().length() + entity.getMarketCenter().length() >
					maxMarketCenterInfoEntity.getMajorCity().length() + maxMarketCenterInfoEntity.getMarketCenter().length()) {
				maxMarketCenterInfoEntity = entity;
			}
		}
		JLabel label = UIName.set(new JLabel(maxMarketCenterInfoEntity.getMarketCenterInfo()), "ForexCurrencyMapPopupPanel.3");
		// Width sums the USD city icon, the sample time text and the longest info label, then adds
		// a fixed 45 pixels.
		int maxBottomPanelWidth = ForexCurrencyMapResources.CITY_ICON_USD.getIconWidth() + UIName.set(new JLabel(PM), "ForexCurrencyMapPopupPanel.10").
                getPreferredSize().width + label.getPreferredSize().width;
		int additionalWidth = 45;
		// The extra 2 matches the gapy 2 between the top and bottom panels in this panel's layout.
		int height = topPanel.getPreferredSize().height + bottomPanel.getPreferredSize().height + 2;
		return new Dimension(maxBottomPanelWidth + additionalWidth, height);
	}
}
