/*
 * Shows a calculator gadget in which buttons and key presses become CalculatorAction values passed
 * to a CalculatorModel, and modelStateChanged copies the model's value or error into the read-only
 * monitor field and its memory flag into a small label. The whole layout is built by init, which
 * runs again whenever the main panel's look and feel is updated. One static height, measured from
 * a sample button, sizes the buttons and the memory label. Every component except the monitor is
 * made non-focusable and given a click listener that moves focus back to the monitor, the only
 * component listening for keys.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.gadgets.calc.CalculatorAction;
import com.fenvetro.tos.ui.user.gadgets.calc.CalculatorModel;
import com.fenvetro.tos.ui.user.gadgets.calc.CalculatorModelListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Gadget with calculator
 */
public class Calculator extends AbstractGadget implements CalculatorModelListener, KeyListener {
	public static final String MEMORY_INDICATOR = LocalizerHook.getString_u("userbase.gadgets.Calculator.MemoryIndicator", "M");
	public static final String SQRT = LocalizerHook.getString_u("userbase.gadgets.Calculator.Sqrt", "sqrt");

	/**
	 * Heights in font-size units, which FontSizeResolver turns into pixels for the minimum and
	 * default gadget heights.
	 */
	private static final float MINIMUM_HEIGHT_FS = 19;
	private static final float DEFAULT_HEIGHT_FS = 19;
	/**
	 * Line thickness handed to the insets scheme of the memory label's matte border.
	 */
	private static final float FS_LINE_THIKNESS = 0.1f;

	private static final ResourceGetter<InsetsSizeScheme> INSETS_GETTER = new SingleResourceGetter<>(
			laf -> new InsetsSizeSchemeImpl(FS_LINE_THIKNESS));
	private static final SimpleOpacityColorGetter LABEL_BORDER_COLOR_GETTER = new SimpleOpacityColorGetter(ColorKey.D_102, 0.2f, ColorKey.B_202, 0.2f);

	private final CalculatorModel model;
	private final JTextField monitor;
	private final JLabel memoryLabel;
	private final MouseListener refocusListener;
	/**
	 * Created in a field initializer, before the constructor body runs; its updateUI override
	 * rebuilds the layout after each look-and-feel change. JPanel's own constructor calls updateUI
	 * before this field is assigned, which is why init returns early while main is null.
	 */
	private final JPanel main = UIName.set(
			new JPanel(new EnhancedGridBagLayout()) {
				@Override
				public void updateUI() {
					super.updateUI();
					Calculator.this.init();
				}
			},
			"Calculator.2");
	/**
	 * Shared by all instances; it is null until calculateHeight first runs, so code that unboxes
	 * it must run after that.
	 */
	private static Integer height;

	public Calculator(ContextDescriptor cd) {
		super(cd, GadgetType.CALCULATOR);
		model = new CalculatorModel();
		monitor = UIName.set(new JTextField(), "Calculator.1");
		monitor.setHorizontalAlignment(SwingConstants.RIGHT);
		monitor.setEditable(false);
		memoryLabel = UIName.set(new FlatLabel("", SwingConstants.CENTER), "Calculator.5");
		memoryLabel.setBorder(new SeahorseMatteBorder(INSETS_GETTER, LABEL_BORDER_COLOR_GETTER));
		// One listener instance serves every component, so removeFocus can find and remove it
		// before adding it again.
		refocusListener = new MouseAdapterImpl(monitor);

		// The earlier call from main's constructor saw main as null and did nothing, so the layout
		// is first built here, once monitor and memoryLabel exist.
		init();
		model.addAndFireCalculatorModelListener(this);
		removeFocus(main, refocusListener);
		monitor.setFocusable(true);
		monitor.addKeyListener(this);
	}

	/*
		Implementation of CalculatorModelListener
	 */
	public void modelStateChanged() {
		// The memory label shows the indicator only while the model holds a stored value; a
		// non-null error replaces the editing value in the monitor.
		memoryLabel.setText(model.hasStoredValue() ? MEMORY_INDICATOR : "");
		String error = model.getError();
		monitor.setText(error == null ? model.getEditingValue() : error);
	}

	/*
		Implementation of KeyListener interface
	 */
	public void keyPressed(KeyEvent e) {
		// Maps the pressed key's character and modifiers to a CalculatorAction for the model; the
		// monitor text is only ever written by modelStateChanged.
		model.action(CalculatorAction.getOperation(e.getKeyChar(), e.getModifiers()));
	}

	/**
	 * Keys are acted on only when pressed, so typed and released events are ignored.
	 */
	public void keyTyped(KeyEvent e) {
		// nothing
	}

	public void keyReleased(KeyEvent e) {
		// nothing
	}

	public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
		// Zero width leaves the width to the layout; only the height is fixed.
		return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
	}

	public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
		return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
	}

	/*
		Initialization of GUI
	 */
	private void init() {
		// Null only during JPanel's constructor call of updateUI, before main and the monitor are
		// assigned.
		if (main == null) {
			return;
		}
		// Clears the previous build so a look-and-feel change does not add a second set of
		// components.
		main.removeAll();
		// Must precede building the panels, because the memory label and every ButtonAction read
		// height.
		calculateHeight();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// REMAINDER puts the monitor and each following panel on a row of its own, stretched
		// horizontally.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		main.add(monitor, gbc);
		gbc.insets = new Insets(5, 2, 5, 2);
		main.add(makeControlsButtonPanel(), gbc);
		main.add(makeButtonsPanel(), gbc);
		JPanel content = UIName.set(new JPanel(new EnhancedGridBagLayout()), "Calculator.8");
		content.add(main);
		setContent(content);
		// The new buttons need the non-focus set-up too; the monitor is made focusable again
		// because the recursion turned it off.
		removeFocus(main, refocusListener);
		monitor.setFocusable(true);
	}

	/**
	 * Walks the tree depth first; removing the listener before adding it keeps one registration
	 * per component across repeated init calls. Every child is cast to JComponent, so the tree
	 * must hold only Swing components.
	 */
	private static void removeFocus(JComponent component, MouseListener listener) {
		component.setFocusable(false);
		component.removeMouseListener(listener);
		component.addMouseListener(listener);
		for (int i = 0; i < component.getComponentCount(); i++) {
			removeFocus((JComponent) component.getComponent(i), listener);
		}
	}

	private JPanel makeControlsButtonPanel() {
		JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "Calculator.3");
		GridBagConstraints gbc = new GridBagConstraints();

		// The label is a square four pixels smaller than a button; height 30 gives a 26 by 26
		// label.
		int size = height - 4;
		memoryLabel.setPreferredSize(new Dimension(size, size));

		// Each GridBagConstraints has its own Insets and GridBagLayout copies constraints on add,
		// so changing fields between adds affects only later components.
		gbc.insets.left = 7;
		gbc.insets.right = 10;
		panel.add(memoryLabel, gbc);
		gbc.insets.left = 0;
		gbc.insets.right = 3;

		// These three buttons keep their own preferred width (adjust_all false) and only take the
		// shared height.
		ButtonAction backspace_action = new ButtonAction(CalculatorAction.BACKSPACE, false);
		panel.add(backspace_action.button, gbc);

		ButtonAction ce_btn = new ButtonAction(CalculatorAction.CE, false);
		ButtonAction c_btn = new ButtonAction(CalculatorAction.C, false);
		// C gets CE's size so the two split the spare width evenly under weightx 1.
		c_btn.button.setPreferredSize(ce_btn.button.getPreferredSize());

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		panel.add(ce_btn.button, gbc);
		gbc.insets.right = 5;
		panel.add(c_btn.button, gbc);
		return panel;
	}

	private JPanel makeButtonsPanel() {
		ButtonAction[][] actions = {
			{new ButtonAction(CalculatorAction.MC), new ButtonAction(CalculatorAction._7), new ButtonAction(CalculatorAction._8), new ButtonAction(CalculatorAction._9), new ButtonAction(CalculatorAction.DIVISION), new ButtonAction(CalculatorAction.SQRT)},
			{new ButtonAction(CalculatorAction.MR), new ButtonAction(CalculatorAction._4), new ButtonAction(CalculatorAction._5), new ButtonAction(CalculatorAction._6), new ButtonAction(CalculatorAction.MULTIPLICATION), new ButtonAction(CalculatorAction.PERCENT)},
			{new ButtonAction(CalculatorAction.MS), new ButtonAction(CalculatorAction._1), new ButtonAction(CalculatorAction._2), new ButtonAction(CalculatorAction._3), new ButtonAction(CalculatorAction.MINUS), new ButtonAction(CalculatorAction.INVERSE_MULT)},
			{new ButtonAction(CalculatorAction.M_PLUS), new ButtonAction(CalculatorAction._0), new ButtonAction(CalculatorAction.INVERSE_PLUS), new ButtonAction(CalculatorAction.COMMA), new ButtonAction(CalculatorAction.PLUS), new ButtonAction(CalculatorAction.EQUAL)},
		};

		JPanel panel = UIName.set(new JPanel(new GridBagLayout()), "Calculator.4");
		GridBagConstraints gbc = new GridBagConstraints();
		for (int i = 0; i < actions.length; i++) {
			// Every row but the last gets a 5 pixel gap below it.
			gbc.insets.bottom = i == actions.length - 1 ? 0 : 5;
			for (int j = 0; j < actions[i].length; j++) {
				// Column 0 gets a 5 pixel left inset, column 1 gets 9, which separates the memory
				// column from the digits, and the rest get 3.
				gbc.insets.left = j == 0 ? 5 : j == 1 ? 9 : 3;
				gbc.insets.right = j == actions[i].length - 1 ? 5 : 0;
				// The last column ends the row and gets a 5 pixel right inset, so the next button
				// starts a new row.
				gbc.gridwidth = j == actions[i].length - 1 ? GridBagConstraints.REMAINDER : 1;
				panel.add(actions[i][j].button, gbc);
			}
		}
		return panel;
	}

	private static void calculateHeight() {
		// A throwaway button with the SQRT label and the same 1 pixel margins as the real buttons;
		// a preferred size of 42 by 24 yields height 42, a square that fits the label.
		JButton fake = UIName.set(new JButton(SQRT), "Calculator.6");
		fake.setMargin(new Insets(1, 1, 1, 1));
		height = Math.max(fake.getPreferredSize().width, fake.getPreferredSize().height);
	}

	private class ButtonAction extends AbstractAction {
		private final JButton button;
		private final CalculatorAction operation;

		private static final long serialVersionUID = 5092475669720648639L;

		private ButtonAction(CalculatorAction operation) {
			this(operation, true);
		}

		private ButtonAction(CalculatorAction operation, boolean adjust_all) {
			super(operation.gui_name);
			this.operation = operation;
			button = UIName.set(new JButton(operation.gui_name), "Calculator.9");
			button.setAction(this);
			button.setFocusPainted(false);
			button.setMargin(new Insets(1, 1, 1, 1));
			adjustSize(button, adjust_all);
		}

		public void actionPerformed(ActionEvent e) {
			model.action(operation);
		}

		private void adjustSize(JComponent c, boolean adjust_all) {
			// Preferred, minimum and maximum are pinned to one size so the layout never resizes
			// the button; adjust_all true makes it height by height, false keeps its own preferred
			// width.
			Dimension size = new Dimension(adjust_all ? height : c.getPreferredSize().width, height);
			c.setPreferredSize(size);
			c.setMinimumSize(size);
			c.setMaximumSize(size);
		}
	}

	private static class MouseAdapterImpl extends MouseAdapter {
		private final JComponent component;

		private MouseAdapterImpl(JComponent c) {
			component = c;
		}

		/**
		 * Requests focus only when the monitor does not hold it already.
		 */
		public void mouseClicked(MouseEvent e) {
			if (!component.isFocusOwner()) {
				component.requestFocusInWindow();
			}
		}
	}
}
