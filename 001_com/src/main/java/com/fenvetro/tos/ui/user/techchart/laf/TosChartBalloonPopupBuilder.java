/*
 * Turns the settings inherited from BalloonPopupBuilder into a popup. The type picks a BalloonTip
 * subclass, which is wrapped in a TosChartBalloonTipController. With a link, the result is a
 * web-hint popup that fills the tip with a clickable text pane when shown. Otherwise the result is
 * a plain popup whose content is added at build time. Both kinds show through the controller and
 * hide by disposing it.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.HelpBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.PlainBalloonTip;
import com.fenvetro.tos.ui.user.techchart.TosChartBalloonTipController;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;
import com.fenvetro.toschart.widgets.popup.WebReferenceTipUpdater;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class TosChartBalloonPopupBuilder extends BalloonPopupBuilder {

	@Override
	public BalloonPopup build() {
		// With an explicit screen point, the owner's active area is narrowed to a zero-size
		// rectangle at that point. In that case no focus owner is passed, so the controller does
		// not tie the balloon to the owner's focus.
		if (pointToShow != null) overrideOwnerActiveArea();
		JComponent focusOwner = pointToShow != null ? null : owner;
		BalloonTip balloonTip = createBalloonTip();
		// The controller takes positive flags, so the builder's statical and withoutTail settings
		// are negated here.
		BalloonTipController controller = new TosChartBalloonTipController(balloonTip, owner, focusOwner, !statical,
			pointToShow, !withoutTail, passive);
		BalloonPopup balloonPopup;

		// A link takes precedence, and any content set on the builder is ignored in that case.
		if (link != null) {
			balloonPopup = new WebHintBalloonPopup(owner, balloonTip, controller,
				new WebReferenceTipUpdater(link, font));
		} else {
			if (content != null) {
				// Plain content is attached now, at build time, whereas the web hint fills its tip
				// only when shown.
				balloonTip.add(content);
			}
			balloonPopup = new DefaultBalloonPopup(controller);
		}
		return balloonPopup;
	}

	private BalloonTip createBalloonTip() {
		Window parent = SwingUtilities.getWindowAncestor(owner);
		// INFO is the only type that uses the header, and PLAIN uses neither header nor message;
		// any other type throws UnsupportedOperationException.
		switch (type) {
		case INFO:
			return UIName.set(new InfoBalloonTip(header, message, parent), "TosChartBalloonPopupBuilder.1");
		case ERROR:
			return UIName.set(new ErrorBalloonTip(message, parent), "TosChartBalloonPopupBuilder.2");
		case HELP:
			return UIName.set(new HelpBalloonTip(message, parent), "TosChartBalloonPopupBuilder.5");
		case PLAIN:
			return UIName.set(new PlainBalloonTip(parent), "TosChartBalloonPopupBuilder.4");
		default:
			throw new UnsupportedOperationException("Balloon type '" + type + "' is not supported");
		}
	}

	private void overrideOwnerActiveArea() {
		// A copy is needed because convertPointFromScreen rewrites its argument, which would
		// otherwise alter the builder's pointToShow.
		Point point = new Point(pointToShow);
		SwingUtilities.convertPointFromScreen(point, owner);
		PointOfInterestResolver.overrideActiveArea(owner, new Rectangle(point, new Dimension(0, 0)));
	}

	/**
	 * Hiding disposes the controller instead of merely hiding the tip.
	 */
	private static class DefaultBalloonPopup implements BalloonPopup {

		protected final BalloonTipController controller;

		public DefaultBalloonPopup(BalloonTipController controller) {
			this.controller = controller;
		}

		@Override
		public void show(int position) {
			controller.show(position);
		}

		@Override
		public void hide() {
			controller.dispose();
		}
	}

	private static class WebHintBalloonPopup extends DefaultBalloonPopup {
		private final JComponent owner;
		private final BalloonTip balloonTip;

		private final WebReferenceTipUpdater updater;

		public WebHintBalloonPopup(JComponent owner, BalloonTip balloonTip, BalloonTipController controller,
								   WebReferenceTipUpdater updater) {
			super(controller);
			this.owner = owner;
			this.balloonTip = balloonTip;
			this.updater = updater;
		}

		@Override
		public void show(int position) {
			// The pane is read-only and not focusable, so the balloon never takes keyboard focus
			// from the chart.
			JTextPane tooltipPane = UIName.set(new JTextPane(), "TosChartBalloonPopupBuilder.6");
			tooltipPane.setEditable(false);
			tooltipPane.setFocusable(false);
			tooltipPane.addHyperlinkListener(new HyperlinkListener() {
				@Override
				public void hyperlinkUpdate(HyperlinkEvent e) {
					// Only clicks (ACTIVATED) open the link in the browser; hover enter and exit
					// events are ignored.
					if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						Browser.openURL(e.getURL().toExternalForm());
					}
				}
			});
			JScrollPane scrollPane = UIName.set(new JScrollPane(tooltipPane,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "TosChartBalloonPopupBuilder.3");

			balloonTip.add(scrollPane);
			// The updater is bound to the pane before its update task is scheduled, so the task
			// has a target to fill from the link.
			updater.init(tooltipPane);
			updater.scheduleUpdateTask();
			SeahorseLookAndFeel laf = LAFUtil.getCurrent(owner);
			// A size of 30 by 20 font-size units is converted to pixels, so the balloon scales
			// with the current look and feel's font size.
			balloonTip.setPreferredSize(new Dimension(LAFUtil.convertFontSizeToPixels(laf, 30.0F),
				LAFUtil.convertFontSizeToPixels(laf, 20.0F)));
			// Shown only after content and size are in place, so it is positioned at its final
			// size.
			super.show(position);
		}
	}
}
