/*
 * Lets a tab's configuration be dragged from a component and dropped onto a single detached frame,
 * which loads it into the matching tab there. installTarget must run once before any drag begins,
 * because every source's gesture listener goes through the shared static dragProcessor; a second
 * call throws. On a drag gesture, the source exports the tab's configuration into the processor,
 * brings the target frame to front and starts a copy drag with the processor as the drag source
 * listener. When the drop ends over the frame, the processor imports the configuration into the
 * tab resolved from the layout type and runs that layout's action.
 */
package com.fenvetro.tos.ui.user.util.dnd;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

public class ConfigDnDropUtil {

    private static final String HINT = LocalizerHook.getString_u("userbase.util.dnd.ConfigDnDropUtil.Hint", "Drag this tab to open it in the main window");
    private static final String CONFIGURATION_DATA =
        LocalizerHook.getString_u("userbase.util.dnd.ConfigDnDropUtil.ConfigurationData", "Configuration Data");

    /**
     * Both cursors are built when the class loads, with the hotspot at the image's top-left
     * corner.
     */
    private static final Cursor SOURCE_CURSOR = createCursor("cursorHandOverDraggable");
    private static final Cursor DRAGGING_CURSOR = createCursor("cursorHandDraggingIcon");

    /**
     * Shared by every installed source; assigned once by installTarget and read on each drag
     * gesture and drop end.
     */
    private static DragProcessor dragProcessor;

    private ConfigDnDropUtil() {}

    /**
     * Makes configSource draggable and draggable configuration exportable from the provided tab.
     */
    public static void installSource(JComponent configSource, ConfigurableTab tab) {
        // Uses the tab's own layout type as the type the configuration is dropped into.
        installSource(configSource, tab, tab.getType());
    }

    /**
     * Makes configSource draggable and draggable configuration exportable from the provided tabToImport.
     */
    public static void installSource(JComponent configSource, ConfigurableTab tabToImport, LayoutType draggableLayoutType) {
        final DraggableConfigProvider draggableConfigProvider = tabToImport.getDraggableConfigProvider();
        // Without a provider, or while dragging is not allowed, the component is left untouched:
        // no cursor, tooltip or gesture recognizer.
        if (draggableConfigProvider == null || !draggableConfigProvider.isDraggingAllowed())
            return;

        configSource.setCursor(SOURCE_CURSOR);
        configSource.setToolTipText(HINT);

        // Only the copy action is offered to the drag.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
            configSource, DnDConstants.ACTION_COPY, new DragGestureListener() {
                @Override
                public void dragGestureRecognized(DragGestureEvent dge) {
                    // The configuration is exported when the gesture starts, not at install time,
                    // so it captures the tab's state at that moment.
                    Preferences config = draggableConfigProvider.exportDraggedConfig();
                    // Overwrites the previous drag's data; dragDropEnd reads this field, not the
                    // transferable.
                    dragProcessor.exportedConfig = new ConfigData(draggableLayoutType, config);
                    Util.toFront(dragProcessor.targetFrame);
                    dge.startDrag(DRAGGING_CURSOR, new ConfigTransferable(dragProcessor.exportedConfig), dragProcessor);
                }
            });
    }

    /**
     * Install a component as target for a draggable configuration into a provided frame
     */
    public static void installTarget(DetachedFrame targetFrame) {
        if (dragProcessor != null)
            throw new IllegalStateException("Configuration Drop Target has already been installed.");
        dragProcessor = new DragProcessor(targetFrame);
    }

    private static Cursor createCursor(@NonNls String cursorIconKey) {
        Image cursorImage = ImageUtil.iconToImage(cursorIconKey);
        return Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(0, 0), "ConfigurationDraggingCursor");
    }

    private static class ConfigData {
        private final LayoutType layoutType;
        private final Preferences config;

        private ConfigData(LayoutType layoutType, Preferences config) {
            this.layoutType = layoutType;
            this.config = config;
        }

        public LayoutType getLayoutType() {
            return layoutType;
        }

        public Preferences getConfig() {
            return config;
        }
    }

    private static class ConfigTransferable implements Transferable {

        private static final DataFlavor CONFIG_FLAVOR = new DataFlavor(ConfigData.class, CONFIGURATION_DATA);
        private final ConfigData configData;

        public ConfigTransferable(ConfigData configData) {
            this.configData = configData;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { CONFIG_FLAVOR };
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor == CONFIG_FLAVOR;
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (flavor != CONFIG_FLAVOR)
                throw new UnsupportedFlavorException(flavor);
            return configData;
        }

    }

    private static class DragProcessor extends DragSourceAdapter {

        private final DetachedFrame targetFrame;
        private ConfigData exportedConfig;

        private DragProcessor(DetachedFrame targetFrame) {
            this.targetFrame = targetFrame;
        }

        @Override
        public void dragDropEnd(DragSourceDropEvent dsde) {
            // Only the release position decides; a drop released outside the target frame changes
            // nothing.
            if (!isAboveTarget(dsde))
                return;

            LayoutType layoutType = exportedConfig.getLayoutType();
            ContextDescriptor cd = targetFrame.getCd();
            // The tab is looked up from the target frame's context through the layout type's key,
            // loaded with the dragged preferences, and then the layout's action runs in that
            // context.
            layoutType.getKey().getValue(cd).getDraggableConfigProvider()
                .importDraggedConfig(exportedConfig.getConfig());
            ActionRegistry.executeAction(cd, layoutType.getActionKey(), null);
        }

        private boolean isAboveTarget(DragSourceDropEvent dsde) {
            final Point convertedToTarget = dsde.getLocation();
            // The event point is in screen coordinates and is converted in place to the frame's
            // coordinates before the contains test.
            SwingUtilities.convertPointFromScreen(convertedToTarget, targetFrame);
            return targetFrame.contains(convertedToTarget);
        }

    }
}
