/*
 * Toolbar row for the futures chart: a curve editor drop-down, a separator, and four toggle
 * buttons. Each toggle mirrors one boolean of the controller's ProductCurveCommands. It starts
 * from the command's current value, a click writes its new selected state back through
 * actionPerformed, and applyConfiguration reads all four values again. reset only unselects the
 * buttons, and because setSelected fires no action events, the commands stay unchanged. The
 * constructor also binds the customization mode key on the descriptor and sets it to false.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.toschart.facade.productcurve.ProductCurveCommands;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.user.util.Util.CUSTOMIZATION_MODE_KEY;

public class FuturesChartControls extends JPanel implements Resettable, ActionListener {

	FuturesChartControls(ContextDescriptor cd, FuturesChartLayoutController controller) {
		super(new OneLineFlowLayout());
		this.controller = controller;
		// Binds the customization mode key on this descriptor and starts it off before the curve
		// editor button is built with the same descriptor.
		cd.bind(CUSTOMIZATION_MODE_KEY);
		CUSTOMIZATION_MODE_KEY.setValue(cd, false);
		curvesButton = set(new CurveEditorButton(cd, controller), "FuturesChartControls.2");
		add(curvesButton);
		add(set(new SegmentSeparator(), "FuturesChartControls.3"));
		highlightUpDownTicks = addToggleButton(
			IconFontCharacter.UP_DOWN, HIGHLIGHT_UP_DOWN_TICKS, getCurveCommands().isPointHighlightEnabled());
		add(highlightUpDownTicks);
		deltaSubgraph = addToggleButton(
			IconFontCharacter.PDC_CURVES, DELTA_SUBGRAPH, getCurveCommands().isDeltaSubgraphEnabled());
		add(deltaSubgraph);
		lockTimeAxis = addToggleButton(IconFontCharacter.LOCK_TIME, LOCK_TIME_AXIS, getCurveCommands().isFixedXAxisEnabled());
		add(lockTimeAxis);
		percentAxis = addToggleButton(IconFontCharacter.PERCENT, ABS_PERCENT_AXIS, getCurveCommands().isPercentYAxisEnable());
		add(percentAxis);
	}

	/**
	 * Tooltip texts for the four toggles; being static, they are initialized before the
	 * constructor uses them even though they are declared after it.
	 */
	private static final String HIGHLIGHT_UP_DOWN_TICKS = getString_u(
		"userbase.productdepth.FuturesChartControls.HighlightUpDownTicks", "Highlight up/down ticks");
	private static final String DELTA_SUBGRAPH = getString_u(
		"userbase.productdepth.FuturesChartControls.DeltaSubgraph", "Delta subgraph");
	private static final String LOCK_TIME_AXIS = getString_u(
		"userbase.productdepth.FuturesChartControls.LockTimeAxis", "Lock time axis");
	private static final String ABS_PERCENT_AXIS = getString_u(
		"userbase.productdepth.FuturesChartControls.AbsPercentAxis", "Abs/percent axis");

	private final FlatDropDownButton curvesButton;
	private final FuturesChartLayoutController controller;
	private final JToggleButton highlightUpDownTicks;
	private final JToggleButton deltaSubgraph;
	private final JToggleButton lockTimeAxis;
	private final JToggleButton percentAxis;

	/**
	 * Every toggle shares one component name and routes its clicks to this panel's
	 * actionPerformed.
	 */
	private JToggleButton addToggleButton(
			final IconFontCharacter iconFontCharacter, final String toolTipText, boolean initialStateIsOn) {
		JToggleButton button = set(new FlatToggleButton(SeahorseIconsCache.getIcon(iconFontCharacter), initialStateIsOn),
			"FuturesChartControls.1");
		button.setToolTipText(toolTipText);
		button.addActionListener(this);
		return button;
	}

	/**
	 * Only the curve editor button follows symbol availability; the four toggles stay enabled.
	 */
	void setAvailable(boolean available) {
		curvesButton.setEnabled(available);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The source is compared by identity to pick which command receives the toggle's new
		// state.
		if (e.getSource() == highlightUpDownTicks) {
			getCurveCommands().setPointHighlightEnabled(highlightUpDownTicks.isSelected());
		} else if (e.getSource() == deltaSubgraph) {
			getCurveCommands().setDeltaSubgraphEnabled(deltaSubgraph.isSelected());
		} else if (e.getSource() == lockTimeAxis) {
			getCurveCommands().setFixedXAxisEnabled(lockTimeAxis.isSelected());
		} else if (e.getSource() == percentAxis) {
			getCurveCommands().setPercentYAxisEnabled(percentAxis.isSelected());
		}
	}

	private ProductCurveCommands getCurveCommands() {
		return controller.getCommands();
	}

	/**
	 * Pulls the current command values into the toggles; since setSelected fires no action events,
	 * nothing is written back.
	 */
	public void applyConfiguration() {
		highlightUpDownTicks.setSelected(getCurveCommands().isPointHighlightEnabled());
		deltaSubgraph.setSelected(getCurveCommands().isDeltaSubgraphEnabled());
		lockTimeAxis.setSelected(getCurveCommands().isFixedXAxisEnabled());
		percentAxis.setSelected(getCurveCommands().isPercentYAxisEnable());
	}

	@Override
	public void reset() {
		highlightUpDownTicks.setSelected(false);
		deltaSubgraph.setSelected(false);
		lockTimeAxis.setSelected(false);
		percentAxis.setSelected(false);
	}
}
