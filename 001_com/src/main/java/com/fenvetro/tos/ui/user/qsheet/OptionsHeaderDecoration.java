/*
 * Draws the caption row above the options tables: a CALLS label over the call header, a PUTS label
 * over the put header, and the strike label and selector in the space between them. The panel has
 * no layout manager. layoutHeader places all three children by converting the headers' bounds into
 * this panel's coordinates. It runs on doLayout, on every resize of either header and after each
 * filter change. A MixedOCFilter decides which sides are shown, and with one side hidden the
 * strike controls fill the space left of the shown caption.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

class OptionsHeaderDecoration extends JPanel {
	private static final String CALLS = LocalizerHook.getString_u("userbase.qsheet.OptionsHeaderDecoration.Calls", " CALLS ");
	private static final String PUTS = LocalizerHook.getString_u("userbase.qsheet.OptionsHeaderDecoration.Puts", " PUTS ");

	private final JTableHeader callHeader;
	private final JTableHeader putHeader;
	private final JComponent callPanel;
	private final JComponent putPanel;
	private final JPanel strikesControlPanel;
	/**
	 * Both flags start false and are set only by setVisible; layoutHeader reads them to choose
	 * between the two-sided and the one-sided layout.
	 */
	private boolean isPutShow;
	private boolean isCallShown;

	OptionsHeaderDecoration(JTableHeader callHeader, JTableHeader putHeader, JLabel strikeLabel, JComboBox<String> strikeSelector) {
		// With a null layout manager, child bounds come only from layoutHeader.
		super(null);
		this.callHeader = callHeader;
		this.putHeader = putHeader;
		add(strikesControlPanel = createStrikesPanel(strikeLabel, strikeSelector));
		add(callPanel = createPanel(CALLS));
		add(putPanel = createPanel(PUTS));
		// Repositions the captions whenever either header changes size, so they keep tracking the
		// header widths.
		callHeader.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				layoutHeader();
			}
		});
		putHeader.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				layoutHeader();
			}
		});
	}

	/**
	 * Height is the larger of the call header's preferred height and 1.8 times the current font
	 * size converted to pixels.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();
        pref.height = Math.max((int) callHeader.getPreferredSize().getHeight(),
            LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), 1.8f));
		return pref;
	}

	public void setVisible(MixedOCFilter ocFilter) {
		// A null filter makes both labels visible and marks both sides as shown.
		if (ocFilter != null) {
			OptionSide side = ocFilter.getSelectedSide();
			// Both sides count as shown when the filter covers all sides or the selected side is
			// BOTH.
			boolean isBothSidesShown = ocFilter.isAllSides() || ocFilter.getSelectedSide() == OptionSide.BOTH;
			isPutShow = isBothSidesShown || side == OptionSide.PUT;
			isCallShown = isBothSidesShown || side == OptionSide.CALL;

			// Bounds are recomputed before visibility changes, so a caption that becomes visible
			// already has its new position.
			layoutHeader();
			putPanel.setVisible(isPutShow);
			callPanel.setVisible(isCallShown);
		} else {
			isPutShow = true;
			isCallShown = true;
			layoutHeader();
			putPanel.setVisible(true);
			callPanel.setVisible(true);
		}
	}

	@Override
	public void doLayout() {
		super.doLayout();
		layoutHeader();
	}

	private void layoutHeader() {
		int preferredHeight = getPreferredSize().height;

		// Both flags start false, so until setVisible is called the else branch lays out the call
		// side only.
		if (isCallShown && isPutShow) {
			// Each caption takes the horizontal span of its header in this panel's coordinates,
			// with its top and height forced to fill this row.
			Rectangle callBounds = SwingUtilities.convertRectangle(callHeader, callHeader.getBounds(), this);
			callBounds.y = 0;
			callBounds.height = preferredHeight;
			callPanel.setBounds(callBounds);

			Rectangle putBounds = SwingUtilities.convertRectangle(putHeader, putHeader.getBounds(), this);
			putBounds.y = 0;
			putBounds.height = preferredHeight;
			putPanel.setBounds(putBounds);

			strikesControlPanel.setBounds(getStrikesMiddleBounds(callBounds, putBounds, preferredHeight));
		} else {
			JComponent panelToHide;
			JComponent panelToShow;
			JTableHeader shownHeader;

			if (isPutShow) {
				panelToHide = callPanel;
				panelToShow = putPanel;
				shownHeader = putHeader;
			} else {
				panelToHide = putPanel;
				panelToShow = callPanel;
				shownHeader = callHeader;
			}
			// The hidden caption gets zero width, so it covers no part of the row.
			panelToHide.setBounds(0, 0, 0, preferredHeight);

			Rectangle panelBounds = SwingUtilities.convertRectangle(shownHeader, shownHeader.getBounds(), this);
			panelBounds.y = 0;
			panelBounds.height = preferredHeight;
			panelToShow.setBounds(panelBounds);

			// The strike controls span from the left edge to where the shown caption starts.
			Rectangle middle = new Rectangle(0, 0, panelBounds.x, preferredHeight);
			strikesControlPanel.setBounds(middle);
		}
	}

	/**
	 * Places the strike controls in the gap between the call caption's right edge and the put
	 * caption's left edge. If the gap is narrower than the panel's minimum width, the panel keeps
	 * that minimum width and is centred on the gap: a gap from 200 to 260 with a minimum of 100
	 * gives diff 40, x = 180 and width 100.
	 */
	private Rectangle getStrikesMiddleBounds(Rectangle callBounds, Rectangle putBounds, int preferredHeight) {
		int middleX = callBounds.x + callBounds.width;

		int width = putBounds.x - middleX;
		int minimumWidth = strikesControlPanel.getMinimumSize().width;

		Rectangle middleBounds;
		if (width < minimumWidth) {
			int diff = strikesControlPanel.getMinimumSize().width - width;
			middleBounds = new Rectangle(middleX - diff / 2, 0, minimumWidth, preferredHeight);
		} else {
			middleBounds = new Rectangle(middleX, 0, width, preferredHeight);
		}
		return middleBounds;
	}

	/**
	 * Builds a caption as a centred label in a one-cell grid, so the label fills the panel, with a
	 * bottom inset equal to the table row margin.
	 */
	private static JPanel createPanel(String text) {
		CustomLabel c = UIName.set(new CustomLabel(), "OptionsHeaderDecoration.1");
		c.setText(text);
		c.setHorizontalAlignment(SwingConstants.CENTER);
		c.setColorSchemeGetter(SeahorseTableDefaults.TABLE_HEADER_RENDERER_COLOR_SCHEME_GETTER);
		CustomPanel p = UIName.set(new CustomPanel(), "OptionsHeaderDecoration.2");
		p.setColorSchemeGetter(SeahorseTableDefaults.TABLE_COLOR_SCHEME_GETTER);
		p.setLayout(new GridLayout(1, 1));
		p.add(c);
		p.setBorder(new SeahorseEmptyBorder(new SingleResourceGetter<>(laf -> new InsetsSizeSchemeImpl(0, 0, laf.getControlsSizeScheme().getTableSizeScheme().getRowMargin(), 0))));
		return p;
	}

	/**
	 * The strike label and selector are centred on one line, above a bottom matte border as thick
	 * as the table row margin and drawn in the strikes colour.
	 */
	private static JPanel createStrikesPanel(JLabel strikeLabel, JComboBox<String> strikeSelector) {
		CustomPanel panel = UIName.set(new CustomPanel(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.CENTER, true, true, 0.4f, 0)), "OptionsHeaderDecoration.3");
		panel.add(strikeLabel);
		panel.add(strikeSelector);
		panel.setColorSchemeGetter(OptionsTablePanel.STRIKES_COMPONENT_COLOR_SCHEME_GETTTER);
		panel.setBorder(new SeahorseMatteBorder(new SingleResourceGetter<>(
			laf -> new InsetsSizeSchemeImpl(0, 0, laf.getControlsSizeScheme().getTableSizeScheme().getRowMargin(), 0)),
			OptionsTablePanel.STRIKES_COLOR_GETTER));

		return panel;
	}

}
