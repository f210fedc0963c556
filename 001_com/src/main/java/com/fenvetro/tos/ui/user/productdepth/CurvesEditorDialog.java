/*
 * Panel that edits the list of product curves held by a FuturesChartLayoutController. It has a
 * fixed header row of column titles, a scrollable column of CurveEditPanel rows, and an Add Curve
 * button with a limit warning below. The constructor builds these three parts top to bottom and
 * then fills the rows from the controller's current curve wrappers. Every row, whether initial or
 * added by the button, goes through addNewCurveEditor. That method keeps the separator pattern,
 * the visibleCurves counter, the add-button state and the scroll pane's preferred size consistent.
 * Callers call clear() when done, which detaches the descriptor copy and clears each row editor.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.PanelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class CurvesEditorDialog extends JPanel {

	private static final String FIELD_HEADER = getString_u("userbase.productdepth.CurvesEditorDialog.FieldHeader",
			"Field");
	private static final String SHOW_SERIES_HEADER = getString_u("userbase.productdepth.CurvesEditorDialog.ShowSeriesHeader",
			"Show Series");
	private static final String SMOOTH_LINE_1_HEADER = getString_u("userbase.productdepth.CurvesEditorDialog.SmoothLine1Header",
			"Smooth Line 1");
	private static final String SMOOTH_LINE_2_HEADER = getString_u("userbase.productdepth.CurvesEditorDialog.SmoothLine2Header",
			"Smooth Line 2");
	private static final String HIDE_CURVE_HEADER = getString_u("userbase.productdepth.CurvesEditorDialog.HideCurveHeader",
			"Hide Curve");
	private static final String ADD_CURVE = getString_u("userbase.productdepth.CurvesEditorDialog.AddCurve",
			"Add Curve");
	/**
	 * Hard cap checked against controller.getCurves().size(); at this count the Add Curve button
	 * is disabled and the warning label is shown.
	 */
	private static final int MAX_CURVES = 10;
	/**
	 * Caps how many rows the scroll pane is sized to show at once; further rows are reached by
	 * scrolling.
	 */
	private static final int MAX_VISIBLE_CURVES = 4;
	private static final String YOU_CANNOT_ADD_MORE_THAN_N_CURVES = getString_u("userbase.productdepth.CurvesEditorDialog.YouCannotAddMoreThanICurves",
			"You cannot add more than %d curves");
	/**
	 * Formatted once at class initialization, so the warning text always carries the MAX_CURVES
	 * value.
	 */
	private static final String MAX_CURVES_WARNING = String.format(YOU_CANNOT_ADD_MORE_THAN_N_CURVES, MAX_CURVES);
	private static final float BORDER_WIDTH = 1f;
	//----------===== INSTANCE =====----------

	private final ContextDescriptor cd;

	private final FuturesChartLayoutController controller;
	private final JPanel curveEditorsPanel;
	private final JScrollPane viewport;
	private final JButton addCurve;
	private final JLabel maxCurvesLimitLabel;

	/**
	 * Number of editor rows currently in curveEditorsPanel, incremented per added row and
	 * decremented per deleted row; it is used only to size the viewport.
	 */
	private int visibleCurves;

	/**
	 * The header row takes its colors from the look-and-feel's table header renderer scheme,
	 * adapted to a panel color scheme.
	 */
	private static final ResourceGetter<ComponentColorScheme> HEADER_COLOR_GETTER =
			new SingleResourceGetter<>(laf -> new PanelColorSchemeAdapter(
					laf.getColorScheme().getTableHeaderRendererColorScheme()));

	public CurvesEditorDialog(ContextDescriptor cd, FuturesChartLayoutController controller) {
		// The dialog keeps its own copy of the descriptor, and it is this copy that clear()
		// detaches from its parent.
		this.cd = new ContextDescriptor(cd);
		this.controller = controller;
		visibleCurves = 0;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(new SeahorseEmptyBorder(BORDER_WIDTH));

		CustomPanel headerPanel = set(new CustomPanel(new OneLineFlowLayout()), "CurvesEditorDialog.7");
		headerPanel.setColorSchemeGetter(HEADER_COLOR_GETTER);
		// The second argument of each call is the column width handed to createHeaderItem; the
		// first column has an empty title and a width of 3.
		headerPanel.add(createHeaderItem("", 3));
		headerPanel.add(createHeaderItem(Labels.SYMBOL, 14));
		headerPanel.add(createHeaderItem(FIELD_HEADER, 8));
		headerPanel.add(createHeaderItem(Labels.DATE, 11.5f));
		headerPanel.add(createHeaderItem(SHOW_SERIES_HEADER, 10));
		headerPanel.add(createHeaderItem(SMOOTH_LINE_1_HEADER, 15));
		headerPanel.add(createHeaderItem(SMOOTH_LINE_2_HEADER, 15));
		headerPanel.add(createHeaderItem(HIDE_CURVE_HEADER, 6));
		add(headerPanel);

		curveEditorsPanel = set(new JPanel(new VerticalFlowLayout()), "CurvesEditorDialog.4");

		viewport = set(new JScrollPane(curveEditorsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "CurvesEditorDialog.2");
		viewport.setBorder(null);
		add(viewport);

		addCurve = set(new JButton(ADD_CURVE), "CurvesEditorDialog.10");
		// Controller event processing is suspended while the new wrapper and its editor are
		// created. The finally block resumes it and calls update(), so the controller refreshes
		// once even if creation throws.
		addCurve.addActionListener(e -> {
			controller.setActiveEventProcessing(false);
			try {
				addNewCurveEditor(controller.addNewCurveWrapper());
			} finally {
				controller.setActiveEventProcessing(true);
				controller.update();
			}
		});

		maxCurvesLimitLabel = set(new JLabel(MAX_CURVES_WARNING), "CurvesEditorDialog.5");

		JPanel componentsPanel = set(new JPanel(new OneLineFlowLayout()), "CurvesEditorDialog.3");
		// Top and left insets are 0.308 of the outer border width; bottom and right are zero.
		componentsPanel.setBorder(new SeahorseEmptyBorder(0.308f * BORDER_WIDTH,
			0.308f * BORDER_WIDTH, 0, 0));
		componentsPanel.add(addCurve);
		componentsPanel.add(SeahorseBox.createHorizontalStrut(0.7f));
		componentsPanel.add(maxCurvesLimitLabel);
		add(componentsPanel);

		// Runs last because addNewCurveEditor uses the viewport, button and label created above.
		initCurves();
	}

	/**
	 * Every child of this vertical BoxLayout is left-aligned so the parts line up. The cast means
	 * only JComponent children may be added; anything else throws ClassCastException.
	 */
	@Override
	public Component add(final Component comp) {
		((JComponent)comp).setAlignmentX(LEFT_ALIGNMENT);
		return super.add(comp);
	}

	/**
	 * Detaches the descriptor copy and calls clear() on every CurveEditPanel row; separators are
	 * skipped by the instanceof check.
	 */
	public void clear() {
		cd.detachFromParent();
		for (Component component : curveEditorsPanel.getComponents()) {
			if (component instanceof CurveEditPanel) {
				CurveEditPanel editPanel = (CurveEditPanel)component;
				editPanel.clear();
			}
		}
	}

	/**
	 * Builds one row per existing wrapper with controller event processing turned off, restored in
	 * finally even on failure; unlike the Add Curve handler it does not call controller.update().
	 */
	private void initCurves() {
		controller.setActiveEventProcessing(false);
		try {
			for (ProductCurveWrapper wrapper : controller.getCurveWrappers()) {
				addNewCurveEditor(wrapper);
			}
		} finally {
			controller.setActiveEventProcessing(true);
		}
	}

	/**
	 * Header cell whose layout size is a FontSizeDimension built from the given width with no
	 * height.
	 */
	private static JComponent createHeaderItem(final String text, final float fsWidth) {
		CustomLabel label = set(new CustomLabel(text), "CurvesEditorDialog.6");
		label.setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf -> new LayoutSizeSchemeImpl(
			new FontSizeDimension(fsWidth, null)
		)));
		return label;
	}

	/**
	 * Rows are kept as one leading separator, then an editor followed by its own separator for
	 * each curve, e.g. [sep, ed1, sep1, ed2, sep2].
	 */
	private void addNewCurveEditor(ProductCurveWrapper wrapper) {
		CurveEditPanel editor = set(new CurveEditPanel(cd, wrapper, controller), "CurvesEditorDialog.1");
		JButton deleteCurve = editor.getDeleteCurveButton();
		LineSeparator separator = set(new LineSeparator(), "CurvesEditorDialog.8");


		// The base curve cannot be deleted, so its delete button is disabled and gets no listener.
		if (wrapper.equals(controller.getBaseCurveWrapper())) {
			deleteCurve.setEnabled(false);
		} else {
			// Removes only this row and its trailing separator from the panel; the wrapper is not
			// passed to the controller here.
			deleteCurve.addActionListener(e -> {
				curveEditorsPanel.remove(editor);
				curveEditorsPanel.remove(separator);
				visibleCurves--;
				// When only the leading separator remains, it is removed too. The next added row
				// then recreates it, and updateViewPort sees an empty panel.
				if (curveEditorsPanel.getComponentCount() == 1) {
					curveEditorsPanel.removeAll();
				}
				// Adding is re-enabled unconditionally after a deletion.
				enableCurvesAdding(true);
				updateViewPort();
				curveEditorsPanel.repaint();
				curveEditorsPanel.doLayout();
			});
		}

		// The first row in an empty panel gets the leading separator.
		if (curveEditorsPanel.getComponentCount() == 0) {
			curveEditorsPanel.add(set(new LineSeparator(), "CurvesEditorDialog.9"));
		}
		curveEditorsPanel.add(editor);
		curveEditorsPanel.add(separator);
		visibleCurves++;

		// When the controller holds 10 curves, 10 < 10 fails, so the button is disabled and the
		// warning appears; below that, adding stays enabled.
		enableCurvesAdding(controller.getCurves().size() < MAX_CURVES);
		updateViewPort();
		scrollViewPortToBottom();
	}

	private void enableCurvesAdding(boolean enabled) {
		addCurve.setEnabled(enabled);
		maxCurvesLimitLabel.setVisible(!enabled);
	}

	/**
	 * With fewer than two components (no rows), the viewport collapses to zero height. Otherwise
	 * one row's height is the first editor's preferred height plus twice the leading separator's,
	 * multiplied by min(visibleCurves, 4). A 30-pixel editor and 2-pixel separators give 34 per
	 * row, so 6 rows give 136 pixels plus scrolling. Width is the editor width plus the vertical
	 * scroll bar width.
	 */
	private void updateViewPort() {
		Dimension vpDimension;
		if (curveEditorsPanel.getComponentCount() < 2) {
			vpDimension = new Dimension(viewport.getPreferredSize().width, 0);
		} else {
			// Local copy of the field, capped at MAX_VISIBLE_CURVES.
			int visibleCurves = Math.min(this.visibleCurves, MAX_VISIBLE_CURVES);
			Dimension firstCurvePrefSize = curveEditorsPanel.getComponent(1).getPreferredSize();
			firstCurvePrefSize.height += curveEditorsPanel.getComponent(0).getPreferredSize().height * 2;
			int scrollWidth = viewport.getVerticalScrollBar().getPreferredSize().width;
			vpDimension = new Dimension(firstCurvePrefSize.width + scrollWidth, firstCurvePrefSize.height * visibleCurves);
		}
		viewport.setPreferredSize(vpDimension);
	}

	/**
	 * Revalidates first, then sets the scroll bar to its maximum in a later task. The value is set
	 * after the layout request rather than inline, so the newly appended bottom row is brought
	 * into view.
	 */
	private void scrollViewPortToBottom() {
		viewport.revalidate();
		Threads.invokeLater(() -> {
			JScrollBar verticalScrollBar = viewport.getVerticalScrollBar();
			verticalScrollBar.setValue(verticalScrollBar.getMaximum());
		});
	}
}
