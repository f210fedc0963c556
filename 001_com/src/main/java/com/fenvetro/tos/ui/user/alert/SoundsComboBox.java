/*
 * Shows a list of alert sounds for one order node and keeps the node's sound tag in step with the
 * selected entry. reload rebuilds the list from the context's AlertSoundModel in a fixed order:
 * the no-sound entry, the default alert sounds, a separator, the model's defined codes, then an
 * edit entry. It then selects the item matching the node's tag, which may write a fallback tag
 * back into the node. The separator can be drawn but never selected, and the renderer shows it as
 * a line.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.thinkscript.functions.DefaultSoundStub;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;

public class SoundsComboBox extends JComboBox<SoundItem> {
    private final ContextDescriptor cd;
    private final OrderDataNode node;

    public SoundsComboBox(ContextDescriptor cd, OrderDataNode node) {
        this.cd = cd;
        this.node = node;
        setRenderer(new Renderer());
    }

    /**
     * Clears and refills the list, so any earlier selection is gone until the final
     * setSelectedItem call. The tooltip reads the node's tag after findSoundAppropriateItem may
     * have replaced it.
     */
    public void reload() {
        AlertSoundModel model = AlertSoundModel.KEY.getValue(cd);

        removeAllItems();
        addItem(SoundItem.create(SoundTag.NONE, model));
        for (DefaultSound defaultSound : DefaultSoundStub.ALERT_SOUNDS) {
            addItem(SoundItem.create(new SoundTag(defaultSound), model));
        }
        addItem(SoundItem.SEPARATOR);
        model.getDefinedCodes().forEach(code -> addItem(SoundItem.create(new SoundTag(code), model)));
        addItem(SoundItem.EDIT_CUSTOM_SOUNDS_ITEM);

        setSelectedItem(findSoundAppropriateItem(node.getSoundTagValue()));
        setToolTipText(model.getToolTipText(node.getSoundTag()));
    }

    public boolean isEditItemSelected() {
        return getSelectedItem() == SoundItem.EDIT_CUSTOM_SOUNDS_ITEM;
    }

    /**
     * Reads the item by index rather than returning the model's selected object, so the result is
     * always one of the list's own SoundItem entries.
     */
    @Override
    public SoundItem getSelectedItem() {
        return getItemAt(getSelectedIndex());
    }

    /**
     * Falls back in three steps: the item for the given tag, then the tag stored under
     * LastSoundTagKey, then SoundTag.DEFAULT. Whichever matches is also written into the node. If
     * none match, null is returned and the node keeps its tag.
     */
    public SoundItem findSoundAppropriateItem(SoundTag tag) {
        SoundItem soundItem = getSoundItem(tag);
        if (soundItem == null) {
            soundItem = getSoundItem(LastSoundTagKey.KEY.getValue(cd));
        }

        if (soundItem == null) {
            soundItem = getSoundItem(SoundTag.DEFAULT);
        }

        if (soundItem != null) {
            node.setSoundTag(soundItem.getSoundTag());
        }
        return soundItem;
    }

    /**
     * Scans the current items in list order and returns the first match. The separator is skipped
     * even if its tag equals the one searched for, so a lookup can never return it.
     */
    private SoundItem getSoundItem(SoundTag soundTag) {
        if (soundTag == null) {
            return null;
        }

        for (int i = 0; i < getItemCount(); i++) {
            SoundItem item = getItemAt(i);
            if (soundTag.equals(item.getSoundTag()) && item != SoundItem.SEPARATOR) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void setSelectedItem(Object item) {
        // Ignores the separator so that neither a click nor a programmatic call can select it; the
        // previous selection stays in place.
        if (item != SoundItem.SEPARATOR) {
            super.setSelectedItem(item);
        }
    }

    /**
     * Draws the separator sentinel as one shared horizontal JSeparator and every other value
     * through the base renderer using the item's text.
     */
    private static class Renderer extends SeahorseComboBoxRenderer<Object> {
        JSeparator separator = UIName.set(new JSeparator(JSeparator.HORIZONTAL), "SoundsComboBox.1");

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value == SoundItem.SEPARATOR) {
                return separator;
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }

        @Override
        public void setValue(Object value) {
            // Casts without a check, so every value that reaches this method other than the
            // separator must be a SoundItem.
            setText(((SoundItem)value).getText());
        }
    }
}
