/*
 * Draws a strip with one column per ForexCurrencyMapEntity value and, on hover, shows a popup for
 * one currency pair. The caller sets a selected entity, then a list of full quotes. Each other
 * column gets a bar sized by its pair's mark percent change relative to the largest absolute
 * change in the list, while the selected column shows its flag. Mouse moves map x to a column,
 * find the quote whose symbol is the direct or reverse pair, fill the popup and show it. A
 * one-minute timer repaints so open/closed images follow trading time.
 */
package com.fenvetro.tos.ui.user.gadgets.fxmap;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.forex.fxmap.ForexCurrencyMapEntity;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.util.TradingTime;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class ForexCurrencyMapPanel extends PanelWithPopupWindow implements PropertyListener {

	private static final int VERTICAL_OFFSET = 2;

	private final ForexCurrencyMapPopupPanel popupPanel;
	/**
	 * Repaint timer: started in the constructor, stopped in propertyFired once the root context
	 * reports disconnected.
	 */
	private final Timer timer;

    private boolean firstPaint;

    /**
     * Static, so shared by every instance: each constructor turns popups off and each first paint
     * turns them back on, so a new panel blocks popups on all panels until it has painted.
     */
    private static boolean popupEnabled = true;

	private ForexCurrencyMapEntity selectedEntity;
	private List<FullQuoteEntity> fqEntities = Collections.emptyList();

	/**
	 * Pair and entity last pushed to the popup; processMoving compares against them so updatePanel
	 * and resize run only when the hovered pair changes, not on every mouse move.
	 */
	private FullQuoteEntity prevFqEntity;
	private ForexCurrencyMapEntity prevEntity;
	
	public ForexCurrencyMapPanel(ContextDescriptor cd) {
		super(cd);
		popupPanel = UIName.set(new ForexCurrencyMapPopupPanel(cd), "ForexCurrencyMapPanel.1");
        // Repaint every minute so the open/closed market images stay current
        timer = Threads.createTimer(60000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                repaint();
            }
        });
        timer.start();
        popupEnabled = false;
        firstPaint = true;
        // Listens to the root context so that a disconnect stops the timer and hides the popup.
        cd.addAndFireListener(SystemContext.ROOT, this);
	}

    @Override
    public void updateUI() {
    	super.updateUI();
    	ForexCurrencyMapResources.updateUI();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (!SystemContext.ROOT.isConnected(cd)) {
            timer.stop();
            setPopupWindowVisible(false);
        }
    }

	@Override
	public JPanel getPopupPanel() {
		return popupPanel;
	}

	public void setSelectedEntity(ForexCurrencyMapEntity entity) {
		selectedEntity = entity;
		// The old quotes belong to pairs of the previous selection, so they are cleared; new ones
		// must then come through setFullQuoteEntities.
		setFullQuoteEntities(Collections.<FullQuoteEntity>emptyList());
	}

	public void setFullQuoteEntities(List<FullQuoteEntity> fqEntities) {
		this.fqEntities = fqEntities;
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// A drag can leave the panel, and only points inside it update the popup.
		if (contains(e.getPoint())) {
			processMoving(e.getX());
		}
		super.mouseDragged(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		processMoving(e.getX());
		super.mouseMoved(e);
	}

	/**
	 * Hovering the selected column, or a column with no matching quote, leaves visible false and
	 * hides the popup. A quote matches when its symbol equals the direct or reverse pair of the
	 * selected entity with the hovered currency; the first match wins.
	 */
	private void processMoving(int x) {
        boolean visible = false;
		ForexCurrencyMapEntity entity = getEntityByX(x);
		if (entity != selectedEntity) {
			for (FullQuoteEntity fqEntity : fqEntities) {
                if (selectedEntity.getDirectPair(entity.getCurrency()).equals(fqEntity.getSymbol()) ||
                        selectedEntity.getReversePair(entity.getCurrency()).equals(fqEntity.getSymbol())) {
                    if (fqEntity != prevFqEntity || entity != prevEntity) { // We check that it's not too often to call resize()
                        popupPanel.updatePanel(fqEntity, entity);
                        resize();
                    }
                    prevEntity = entity;
                    prevFqEntity = fqEntity;
                    visible = true;
                    break;
				}
			}
		}
        setPopupWindowVisible(visible);
	}

	/**
	 * Columns have equal integer width, so leftover pixels at the right edge would give an ordinal
	 * past the last one; it is clamped. E.g. width 405 with 8 values: columnWidth 50, x 402 gives
	 * 8, clamped to 7.
	 */
	private ForexCurrencyMapEntity getEntityByX(int x) {
		ForexCurrencyMapEntity[] values = ForexCurrencyMapEntity.values();
		int columnWidth = getWidth()/values.length;
		int ordinal = x/columnWidth;
		if (ordinal > values.length - 1) {
			ordinal = values.length - 1;
		}
		return values[ordinal];
	}

	@Override
	protected void paintComponent(Graphics g) {
        Graphics2D graphics = (Graphics2D) g;
        // Hints are saved and restored so the bicubic interpolation for scaled images does not
        // carry over to later painting with the same Graphics.
        RenderingHints oldHints = graphics.getRenderingHints();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		drawBackground(g);
		drawMiddleLine(g);
		drawEntities(g);
        graphics.setRenderingHints(oldHints);
        if (firstPaint) {
            popupEnabled = true;
            firstPaint = false;
        }
	}

    @Override
    public void setPopupWindowVisible(boolean visible) {
        // Requests made while popups are blocked are dropped, not deferred.
        if (popupEnabled) {
            super.setPopupWindowVisible(visible);
        }
    }

    private void drawBackground(Graphics g) {
		BufferedImage backgroundImage = ForexCurrencyMapResources.BACKGROUND;
		draw(g, backgroundImage, 0, 0, getWidth(), getHeight());
	}

	private void drawMiddleLine(Graphics g) {
		BufferedImage middleLineImage = ForexCurrencyMapResources.MIDDLE_LINE;
		// Centres the line on the midpoint between the panel bottom and 2*VERTICAL_OFFSET plus the
		// currency image height. E.g. height 100, offset 2, image 20: (100+4+20)/2 = 62, minus
		// half the line height.
		int middleLineY = (
				getHeight() + 2*VERTICAL_OFFSET + ForexCurrencyMapResources.CURRENCY_USD_OPEN.getHeight()
		)/2 - middleLineImage.getHeight()/2;
		draw(g, middleLineImage, 0, middleLineY, getWidth(), middleLineImage.getHeight());
	}

	private void drawEntities(Graphics g) {
		double maxPerform = calcMaxPerformance();
		int middleLineY = (
				getHeight() + 2*VERTICAL_OFFSET + ForexCurrencyMapResources.CURRENCY_USD_OPEN.getHeight()
		)/2;
		// Longest bar middle: half the space below the currency row, less cap and base heights, so
		// a full bar stays in its half. E.g. (100-4-20)/2 = 38, cap 4, base 6 gives 28.
		int maxPerformMiddleHeight = (
				getHeight() - 2*VERTICAL_OFFSET - ForexCurrencyMapResources.CURRENCY_USD_OPEN.getHeight()
		)/2 - ForexCurrencyMapResources.PERFORMANCE_BAR_POSITIVE_CAP.getHeight() - ForexCurrencyMapResources.PERFORMANCE_BAR_POSITIVE_BASE.getHeight();
		// Stripes go on every second column, starting with ordinal 1.
		boolean evenStripe = false;
		for (ForexCurrencyMapEntity entity : ForexCurrencyMapEntity.values()) {
			int columnWidth = getWidth()/ForexCurrencyMapEntity.values().length;
			// Centre x of the column; every per-column drawing is centred on it.
			int columnX = columnWidth*entity.ordinal() + columnWidth/2;
			if (evenStripe) {
				drawTransparentStripe(g, columnX, columnWidth);
			}
			evenStripe = !evenStripe;
			drawCurrency(g, entity, columnX);
			if (selectedEntity == entity) {
				drawFlag(g, entity, columnX, middleLineY);
			}
			else {
				drawPerformance(g, entity, columnX, middleLineY, maxPerform, maxPerformMiddleHeight);
			}
		}
	}

	/**
	 * Largest absolute percent change over all quotes, NaN skipped; 0 when the list is empty or
	 * all NaN. Bars scale against it so the biggest mover reaches maxPerformMiddleHeight.
	 */
	private double calcMaxPerformance() {
		double maxPerform = 0;
		for (FullQuoteEntity fqEntity : fqEntities) {
			double perform = Math.abs(getPerformanceBarValue(fqEntity));
			if (!Double.isNaN(perform) && perform > maxPerform) {
				maxPerform = perform;
			}
		}
		return maxPerform;
	}

	private void drawTransparentStripe(Graphics g, int columnX, int columnWidth) {
		g.setColor(UIManager.getColor("fxmap.stripes.color"));
		int x = columnX - columnWidth/2;
		g.fillRect(x, 0, columnWidth, getHeight());
	}

	private static void drawCurrency(Graphics g, ForexCurrencyMapEntity entity, int columnX) {
		BufferedImage currencyImage = getMarketCurrencyImage(entity);
		int x = columnX - currencyImage.getWidth()/2;
		draw(g, currencyImage, x, VERTICAL_OFFSET, currencyImage.getWidth(), currencyImage.getHeight());
	}

	private static void drawFlag(Graphics g, ForexCurrencyMapEntity entity, int columnX, int middleLineY) {
		BufferedImage flagImage = entity.getFlagImage(ForexCurrencyMapImageProviderImpl.INSTANCE);
		int x = columnX - flagImage.getWidth()/2;
		int y = middleLineY - flagImage.getHeight()/2;
		draw(g, flagImage, x, y, flagImage.getWidth(), flagImage.getHeight());
	}

	private void drawPerformance(
			Graphics g, ForexCurrencyMapEntity entity, int columnX, int middleLineY,
			double maxPerform, int maxPerformMiddleHeight
	) {
		for (FullQuoteEntity fqEntity : fqEntities) {
			// Performance is shown from the selected currency's side, so a quote listed under the
			// reverse pair has its sign flipped.
			boolean directPair = selectedEntity.getDirectPair(entity.getCurrency()).equals(fqEntity.getSymbol());
			boolean reversePair = selectedEntity.getReversePair(entity.getCurrency()).equals(fqEntity.getSymbol());
			if (directPair || reversePair) {
				double percentChange = getPerformanceBarValue(fqEntity);
				if (reversePair) {
					percentChange = -percentChange;
				}
				// Zero draws the neutral marker, NaN draws nothing, any other value draws base,
				// middle and cap.
				if (percentChange == 0) {
					drawNeutralPerformance(g, columnX, middleLineY);
				}
				else if (!Double.isNaN(percentChange)) {
					BufferedImage performCap;
					BufferedImage performBase;
					BufferedImage performMiddle;
					if (percentChange > 0) {
						performCap = ForexCurrencyMapResources.PERFORMANCE_BAR_POSITIVE_CAP;
						performBase = ForexCurrencyMapResources.PERFORMANCE_BAR_POSITIVE_BASE;
						performMiddle = ForexCurrencyMapResources.PERFORMANCE_BAR_POSITIVE_MIDDLE;
					}
					else {
						performCap = ForexCurrencyMapResources.PERFORMANCE_BAR_NEGATIVE_CAP;
						performBase = ForexCurrencyMapResources.PERFORMANCE_BAR_NEGATIVE_BASE;
						performMiddle = ForexCurrencyMapResources.PERFORMANCE_BAR_NEGATIVE_MIDDLE;
					}
					// The positive cap width centres bars of both signs.
					int x = columnX - ForexCurrencyMapResources.PERFORMANCE_BAR_POSITIVE_CAP.getWidth()/2;
					int y = middleLineY - performBase.getHeight()/2;
					draw(g, performBase, x, y, performBase.getWidth(), performBase.getHeight());
					// Middle length scales linearly, e.g. 28 * 0.5 / 1.0 = 14. Positive bars grow
					// up from the base, negative ones down, and the cap closes the far end.
					int height = (int)(maxPerformMiddleHeight*Math.abs(percentChange)/maxPerform);
					y = percentChange > 0 ? y - height : y + performBase.getHeight();
					draw(g, performMiddle, x, y, performMiddle.getWidth(), height);
					y = percentChange > 0 ? y - performCap.getHeight() : y + height;
					draw(g, performCap, x, y, performCap.getWidth(), performCap.getHeight());
				}
				break;
			}
		}
	}

	private static void drawNeutralPerformance(Graphics g, int columnX, int middleLineY) {
		BufferedImage performNeutral = ForexCurrencyMapResources.PERFORMANCE_BAR_NEUTRAL;
		int x = columnX - ForexCurrencyMapResources.PERFORMANCE_BAR_NEUTRAL.getWidth()/2;
		int y = middleLineY - performNeutral.getHeight()/2;
		draw(g, performNeutral, x, y, performNeutral.getWidth(), performNeutral.getHeight());
	}

	private static void draw(Graphics g, Image image, int x, int y, int width, int height) {
		g.drawImage(image, x, y, width, height, null);
	}

	private static BufferedImage getMarketCurrencyImage(ForexCurrencyMapEntity entity) {
		return isMarketOpen(entity) ? entity.getOpenMarketImage(ForexCurrencyMapImageProviderImpl.INSTANCE)
				: entity.getClosedMarketImage(ForexCurrencyMapImageProviderImpl.INSTANCE);
	}

	/**
	 * Package-visible so the popup uses the same test. Open means now lies in the half-open range
	 * [day start + open offset, day start + close offset) for the trading day containing now, per
	 * the entity's timing.
	 */
	static boolean isMarketOpen(ForexCurrencyMapEntity entity) {
		long currentTime = TradingTime.getMillis();
		long dayStartTime = entity.getTiming().getByTime(currentTime).day_start;
		long startTime = dayStartTime + entity.getMarketCenterOpenTime();
		long endTime = dayStartTime + entity.getMarketCenterCloseTime();
		return startTime <= currentTime && currentTime < endTime;
	}


	/**
	 * Mark percent change computed with the OMS from this panel's context; can be NaN, which
	 * callers check.
	 */
	private double getPerformanceBarValue(FullQuoteEntity fqEntity) {
		return fqEntity.getFullQuote().getMarkPercentChange(Utils.getOms(cd));
	}

}
