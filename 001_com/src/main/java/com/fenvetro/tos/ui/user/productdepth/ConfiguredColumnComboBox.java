/*
 * A labeled combo box listing the configured columns of a DefaultColumnList.
 * ConfiguredEntityColumn items show their header value, both in the popup list through a custom
 * renderer and through getTextFromItem. Any other item falls back to the default text.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.DefaultColumnList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ConfiguredColumnComboBox extends LabeledFlatComboBox {

    /**
     * Renderer installed once in the constructor and kept for the combo box's lifetime.
     */
    private final DefaultListCellRenderer FQC_RENDERER;

    public ConfiguredColumnComboBox(String keyLabelText, DefaultColumnList columnList) {
        super(columnList.getConfiguredColumns().toArray(), keyLabelText);
        FQC_RENDERER = UIName.set(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                final JLabel c = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Other values keep the text the default renderer already set.
                if (value instanceof ConfiguredEntityColumn) {
                    c.setText(getTextFromEntityColumn((ConfiguredEntityColumn)value));
                }
                return c;
            }
        }, "ConfiguredColumnComboBox.1");
        setRenderer(FQC_RENDERER);
    }

    @Override
    protected String getTextFromItem(Object item) {
        // Keeps the item text in step with the renderer, so the selection and the list show the
        // same header text.
        if (item instanceof ConfiguredEntityColumn) {
            return getTextFromEntityColumn((ConfiguredEntityColumn)item);
        } else {
            return super.getTextFromItem(item);
        }
    }

    /**
     * String.valueOf turns a null header into "null" instead of throwing.
     */
    private static String getTextFromEntityColumn(ConfiguredEntityColumn value) {
        return String.valueOf(value.getHeaderValue());
    }
}
