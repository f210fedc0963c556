/*
 * Rebuilds a saved grid layout from its configuration string and packages it for sharing.
 * getInstance chooses a subclass by SharedConfigType: eight GRID_IN_* types load into a
 * GridPanelAllocator, FLEXIBLE_GRID loads into a FlexLayout, and any other type is rejected. The
 * subclass supplies the grid component, the string builder and the user studies checker, and
 * getSharedConfigBuilder combines them with a screenshot builder into one SharedConfigBuilder. The
 * screenshot builder is also stored in the context, so callers should pass the context that later
 * performs the share.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.GridUserStudiesChecker;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.UserStudiesChecker;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.screenshot.SavedGridScreenshotBuilder;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.flex.FlexLayout;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;

import java.io.IOException;

import javax.swing.JComponent;

abstract class SavedGridConfigurationHelper {

    protected final ContextDescriptor cd;
    protected final SharedConfigType type;

    SavedGridConfigurationHelper(ContextDescriptor cd, SharedConfigType type) {
        this.cd = cd;
        this.type = type;
    }

    /**
     * An IOException from the subclass constructors, which parse configurationString, is passed on
     * to the caller.
     */
    public static SavedGridConfigurationHelper getInstance(ContextDescriptor cd, SharedConfigType type, String configurationString)
        throws IOException
    {
        switch (type) {
            case GRID_IN_ACTIVE_TRADER:
            case GRID_IN_CHARTS:
            case GRID_IN_ALL_PRODUCTS:
            case GRID_IN_ALERTS:
            case GRID_IN_FOREX_TRADER:
            case GRID_IN_FUTURES_TRADER:
            case GRID_IN_PAIRS_TRADER:
            case GRID_IN_SIMULATED_TRADES:
                return new SavedGridAllocatorHelper(cd, type, configurationString);

            case FLEXIBLE_GRID:
                return new SavedFlexGridHelper(cd, type, configurationString);

            default:
                throw new IllegalArgumentException(type.getGuiName() + " type is not valid.");

        }
    }

    /**
     * The screenshot builder is made from the grid component and stored in cd under
     * SAVED_GRID_SCREENSHOT_PROCESS_KEY before the builder is returned, so whoever reads that key
     * sees the same instance the SharedConfigBuilder holds.
     */
    public SharedConfigBuilder getSharedConfigBuilder() {
        JComponent grid = getGridComponent();
        SharedConfigStringBuilder stringBuilder = getSharedConfigStringBuilder();
        SavedGridScreenshotBuilder screenshotBuilder = new SavedGridScreenshotBuilder(grid);
        UserStudiesChecker userStudiesChecker = createUserStudiesChecker();
        SavedGridScreenshotBuilder.SAVED_GRID_SCREENSHOT_PROCESS_KEY.setValue(cd, screenshotBuilder);
        return new SharedConfigBuilder(type, stringBuilder, screenshotBuilder, userStudiesChecker);
    }

    protected abstract SharedConfigStringBuilder getSharedConfigStringBuilder();

    protected abstract JComponent getGridComponent();

    protected abstract UserStudiesChecker createUserStudiesChecker();

    private static class SavedGridAllocatorHelper extends SavedGridConfigurationHelper {
        /**
         * Loaded once in the constructor and then the source for all three abstract methods.
         */
        private final GridPanelAllocator gpa;

        public SavedGridAllocatorHelper(ContextDescriptor cd, SharedConfigType type, String configurationString) throws IOException {
            super(cd, type);
            // The allocator is always created with GadgetType.CHART, an empty name and the default
            // config, whatever the type; the layout itself comes from the GRID_LAYOUT child node.
            gpa = new GridPanelAllocator(cd, GadgetType.CHART, "", 0, 0, TradeGadgetConfig.DEFAULT_CONFIG);
            gpa.loadExternalConfiguration(0, 0, LayoutPreferences.buildNode(configurationString).node("GRID_LAYOUT"));
        }

        @Override
        protected SharedConfigStringBuilder getSharedConfigStringBuilder() {
            return gpa.getGridMenuHelper();
        }

        @Override
        protected JComponent getGridComponent() {
            return gpa.getGridContent();
        }

        @Override
        protected UserStudiesChecker createUserStudiesChecker() {
            return new GridUserStudiesChecker(gpa);
        }
    }

    private static class SavedFlexGridHelper extends SavedGridConfigurationHelper {
        /**
         * Serves both as the grid component and as the source of the string builder and studies
         * checker.
         */
        private final FlexLayout flexLayout;

        public SavedFlexGridHelper(ContextDescriptor cd, SharedConfigType type, String configurationString) throws IOException {
            super(cd, type);
            flexLayout = UIName.set(new FlexLayout(cd, false), "SavedGridConfigurationHelper.1");
            // Reads from the child node named by the layout's own getLayoutName.
            flexLayout.configure(LayoutPreferences.buildNode(configurationString).node(flexLayout.getLayoutName()));
        }

        @Override
        protected SharedConfigStringBuilder getSharedConfigStringBuilder() {
            return flexLayout.getGridMenuHelper();
        }

        @Override
        protected JComponent getGridComponent() {
            return flexLayout;
        }

        @Override
        protected UserStudiesChecker createUserStudiesChecker() {
            return new GridUserStudiesChecker(flexLayout);
        }
    }
}
