/*
 * Adds a "Zoom Image" submenu for the picture at the scratch pad selection start, with a radio
 * item for each fixed percentage. createActionMenu builds the submenu and stores a fresh
 * ZoomActionListener in zoom_context. A click sets that listener's ratio and calls executeAction,
 * which reads the ratio, rescales the PadImage, and replaces its one-character element in the
 * document. It then fires an action event that carries the old and new sizes. executeAction
 * returns early until a menu has been built, because zoom_context is only set there.
 */
package com.fenvetro.tos.ui.user.pad.actions;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pad.PadImage;
import com.fenvetro.tos.ui.user.pad.PadSelection;
import com.fenvetro.tos.ui.user.pad.ScratchPad;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import org.jetbrains.annotations.NonNls;

/**
 * Scratch Pad "Zoom Image" action item.
 */
public class PadZoomActionItem extends PadActionItem {
    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.pad.actions.PadZoomActionItem.ActionName",
        "Zoom Image"); //!!! STRING

    /**
     * Old width, old height, new width and new height in that order; for example, halving a
     * 200x100 image gives "old:200:100:new:100:50".
     */
    @NonNls
    private static final String FORMAT = "old:%d:%d:new:%d:%d";

    /**
     * Percentages listed largest first, which sets the menu order. They are also the only action
     * commands the listener accepts.
     */
    private static final int[] ACTION_ZOOM = { 400, 200, 100, 75, 50, 25, 10 };

    /**
     * Shared between menu building and execution; every menu build replaces it, so clicks act on
     * the action context of the most recently built menu.
     */
    private ZoomActionListener zoom_context;

    /**
     * Creates new zoom action.
     */
    public PadZoomActionItem() {
        super(ACTION_NAME);
    }

    @Override
    public void executeAction(ActionContext action_context) {
        if (!(action_context.getDataContainer() instanceof ScratchPad)) {
            return;
        }

        PadSelection ps = getImageOnlyPadSelection(action_context);
        if (ps == null || zoom_context == null) {
            return;
        }

        PadImage image = getImage(action_context);
        // The size rule is checked again here as well as by disabling menu items, since
        // executeAction is public and can be reached without a click.
        if (isEnabled(image, zoom_context.ratio)) {
            zoomImage(action_context, image, zoom_context.ratio);
        }
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        if (!(action_context.getDataContainer() instanceof ScratchPad)) {
            return null;
        }

        PadSelection ps = getImageOnlyPadSelection(action_context);
        if (ps == null) {
            return null;
        }

        JMenu menu = UIName.set(new JMenu(name), "PadZoomActionItem.1");
        createZoomMenu(action_context, menu);

        return menu;
    }

    private void createZoomMenu(ActionContext action_context, JMenu zoom_menu) {
        // Created before the null image check, so zoom_context is set even when the submenu ends
        // up empty.
        zoom_context = new ZoomActionListener(action_context);
        PadImage image = getImage(action_context);
        if (image == null) {
            return;
        }

        // The current zoom is snapped to the nearest preset so exactly one radio item shows as
        // selected.
        int zoom = getCurrentImageZoom(image);
        ButtonGroup bg = new ButtonGroup();
        for (int zoomAspect : ACTION_ZOOM) {
            // The label reads, for example, "50%", while the action command is the bare "50" that
            // the listener matches against the presets.
            JMenuItem item = createItem(zoomAspect + "%", String.valueOf(zoomAspect), zoom_context);
            bg.add(item);
            if (zoom == zoomAspect) {
                bg.setSelected(item.getModel(), true);
            }
            zoom_menu.add(item);

            // Division by 100.0 keeps fractions; integer division would turn 75 into 0 and 400
            // into 4.
            if (!isEnabled(image, zoomAspect / 100.0)) {
                item.setEnabled(false);
            }
        }
    }

    private JMenuItem createItem(String name, String action_name, ActionListener listener) {
        JRadioButtonMenuItem item = UIName.set(new JRadioButtonMenuItem(name), "PadZoomActionItem.2");
        item.addActionListener(listener);
        item.setActionCommand(action_name);

        return item;
    }

    /**
     * Scales the original size, not the current one, and truncates; for example 300x150 at 0.25
     * gives 75x37. A 100% ratio is always allowed whatever isGoodSize says, and a null image never
     * is.
     */
    private boolean isEnabled(PadImage image, double target_ratio) {
        if (image == null) {
            return false;
        }
        int target_width = (int) (image.getOriginalWidth() * target_ratio);
        int target_height = (int) (image.getOriginalHeight() * target_ratio);
        return PadImage.isGoodSize(target_width, target_height) || target_ratio == 1;
    }

    /**
     * The image is the icon stored in the character element at the selection start, and the cast
     * requires that icon to be a PadImage.
     */
    private PadImage getImage(ActionContext action_context) {
        ScratchPad pad = (ScratchPad) action_context.getDataContainer();
        DefaultStyledDocument document = (DefaultStyledDocument) pad.getEditor().getDocument();
        Element element = document.getCharacterElement(pad.getEditor().getSelectionStart());
        return (PadImage) StyleConstants.getIcon(element.getAttributes());
    }

    /**
     * Picks the preset nearest the current zoom: a zoom of 0.6 gives 60, which is 10 from 50 and
     * 15 from 75, so 50 wins. Because the comparison is strict, a tie keeps the earlier, larger
     * preset; 87.5 gives 100 rather than 75.
     */
    private int getCurrentImageZoom(PadImage image) {
        double zoom = image.getZoom() * 100;
        int pos = 0;
        double min = Integer.MAX_VALUE;
        for (int i = 0; i < ACTION_ZOOM.length; i++) {
            double diff = Math.abs(ACTION_ZOOM[i] - zoom);
            if (diff < min) {
                min = diff;
                pos = i;
            }
        }

        return ACTION_ZOOM[pos];
    }

    private void zoomImage(ActionContext action_context, PadImage image, double ratio) {
        ScratchPad pad = (ScratchPad) action_context.getDataContainer();
        DefaultStyledDocument document = (DefaultStyledDocument) pad.getEditor().getDocument();
        Element element = document.getCharacterElement(pad.getEditor().getSelectionStart());
        AttributeSet attrs = element.getAttributes();
        // The size is read before zoomTo so the event can report both the old and the new
        // dimensions.
        int previousHeight = image.getHeight();
        int previousWidth = image.getWidth();
        image.zoomTo(ratio);
        try {
            // Replaces the single character at the element start with a space carrying the same
            // attributes, which still hold the image icon. A BadLocationException is ignored.
            document.replace(element.getStartOffset(), 1, " ", attrs);
        } catch (BadLocationException ignore) {
        }

        String sizeInfo = String.format(FORMAT, previousWidth, previousHeight, image.getWidth(), image.getHeight());
        // Listeners receive the size text as the event's action command.
        pad.fireActionListeners(new ActionEvent(pad, ActionEvent.ACTION_FIRST, sizeInfo));
    }

    /**
     * Maps a clicked radio item back to a ratio. The ratio starts at 1.0 and keeps its last value
     * when a command matches no preset.
     */
    private class ZoomActionListener implements ActionListener {
        private final ActionContext action_context;
        private double ratio = 1.0;

        private ZoomActionListener(ActionContext action_context) {
            this.action_context = action_context;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            for (int zoomAspect : ACTION_ZOOM) {
                if (command.equals(String.valueOf(zoomAspect))) {
                    ratio = zoomAspect / 100.0;
                    executeAction(action_context);
                    break;
                }
            }
        }
    }
}
