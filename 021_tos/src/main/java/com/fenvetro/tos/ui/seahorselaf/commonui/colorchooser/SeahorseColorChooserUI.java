/*
 * Color chooser delegate that, after the basic installation, replaces the border of the preview
 * panel holder with a titled compound border. The holder is a private field of
 * BasicColorChooserUI, so it is reached through reflection. createUI returns the shared instance
 * from the current look and feel's UI singletons.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.colorchooser;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseTitledBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicColorChooserUI;

/**
 * Seahorse L&amp;F specific implementation of {@link javax.swing.plaf.basic.BasicColorChooserUI}.
 */
public class SeahorseColorChooserUI extends BasicColorChooserUI {
    public static ComponentUI createUI(final JComponent component) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(component);
        return laf.getUiSingletons().getColorChooserUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // This must follow super.installUI, because the holder field is read from the state the
        // basic installation leaves behind.
        tryInstallCorrectBorder();
    }

    /**
     * If the field is missing or cannot be accessed, the exception is swallowed and the preview
     * keeps its existing border.
     */
    private void tryInstallCorrectBorder() {
        try {
            Field previewPanelHolderField = BasicColorChooserUI.class.getDeclaredField("previewPanelHolder");
            previewPanelHolderField.setAccessible(true);
            JPanel previewPanelHolder = (JPanel) previewPanelHolderField.get(this);
            // A null holder is skipped, so no border is set in that case.
            if (previewPanelHolder != null) {
                // An empty border with zero on the first side and one on the other three wraps a
                // titled border whose title is the UIManager string "ColorChooser.previewText".
                SeahorseCompoundBorder border = new SeahorseCompoundBorder(
                    new SeahorseEmptyBorder(0f, 1f, 1f, 1f),
                    new SeahorseTitledBorder(UIManager.getString("ColorChooser.previewText"))
                );
                previewPanelHolder.setBorder(border);
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {}
    }
}
