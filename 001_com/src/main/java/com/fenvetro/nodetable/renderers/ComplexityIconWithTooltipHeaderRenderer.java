/*
 * Header renderer that is shown only while the supplied complexity type is COMPLEX, and then
 * displays a warning icon and a complexity message. The supplier is read on every render and on
 * every tooltip request, so the header follows changes without being rebuilt. When the header text
 * does not fit, the tooltip joins that text with the message.
 */
package com.fenvetro.nodetable.renderers;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ComplexityType;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;

public class ComplexityIconWithTooltipHeaderRenderer extends NodeTableHeaderRenderer {
	public ComplexityIconWithTooltipHeaderRenderer(String initialText, Supplier<ComplexityType> complexityTypeSupplier) {
		super();
		this.complexityTypeSupplier = complexityTypeSupplier;
		setText(initialText);
		setVisible(false); // hidden until the first render
	}

	// must be available when super() called
	private static final String SCRIPT_COMPLEXITY = LocalizerHook.getString_u(
		"userbase.nodetable.renderers.ComplexityIconWithTooltipHeaderRenderer.ScriptComplexity",
		"Complex script, you may experience greater load times.");
	private static final String NAME_COMPLEXITY_FORMAT =LocalizerHook.getString_u( 
		"userbase.nodetable.renderers.ComplexityIconWithTooltipHeaderRenderer.NameComplexityFormat",
		"%s: %s");

	Supplier<ComplexityType> complexityTypeSupplier;

	@Override
	public String getToolTipText() {
		String name = getText();
		// Text counts as cut off only when it is not blank, the label has a font and a positive
		// width, and its preferred width is wider than that width. In that case the full name is
		// shown, with the message added for complex scripts.
		if (StringUtils.isNotBlank(name) && getFont() != null && getWidth() > 0 && getPreferredSize().width > getWidth())
			return complexityTypeSupplier.get() == ComplexityType.COMPLEX ?
				setScriptComplexityMessage(name) :
				name;
		// When the text fits, only complex scripts get a tooltip.
		return complexityTypeSupplier.get() == ComplexityType.COMPLEX ?
			SCRIPT_COMPLEXITY :
			null;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);  // to set proper alignment
		if (complexityTypeSupplier.get() == ComplexityType.COMPLEX) {
			setToolTipText(SCRIPT_COMPLEXITY);
			setIcon(TosIconFactory.createColorWarningIcon());
		} else
			setIcon(null);
		// Visibility is recomputed on every render, so the header hides again as soon as the type
		// is no longer COMPLEX.
		setVisible(complexityTypeSupplier.get() == ComplexityType.COMPLEX);
		return this;
	}


	/**
	 * With the fallback format "%s: %s", a name "Study" yields "Study: " followed by the
	 * complexity message.
	 */
	public static String setScriptComplexityMessage(String name) {
		return String.format(NAME_COMPLEXITY_FORMAT, name, SCRIPT_COMPLEXITY);
	}
}
