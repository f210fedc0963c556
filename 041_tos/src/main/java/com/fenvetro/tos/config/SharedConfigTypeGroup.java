/*
 * Groups shared-config types into the categories shown to the user, each with a display name, an
 * icon resource name and the permission needed to share it. A group is built either from one type,
 * taking that type's display name, or from an explicit name and several types. findByType maps a
 * type back to its group, and getImage loads each group's icon once and caches it.
 */
package com.fenvetro.tos.config;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.util.IOUtils;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.config.SharedConfigType.*;

public enum SharedConfigTypeGroup {
    /**
     * The only multi-type group: eight grid placements share one display name, one icon and one
     * permission.
     */
    GRID_GROUP(SharedConfigGUIName.GRID, "grid", FeaturePermission.SHARE_CONFIG,
        GRID_IN_ALL_PRODUCTS,
        GRID_IN_SIMULATED_TRADES,
        GRID_IN_ALERTS,
        GRID_IN_FOREX_TRADER,
        GRID_IN_FUTURES_TRADER,
        GRID_IN_ACTIVE_TRADER,
        GRID_IN_PAIRS_TRADER,
        GRID_IN_CHARTS
    ),
    WORKSPACE_GROUP(WORKSPACE, "workspace", FeaturePermission.SHARE_CONFIG),
    WATCHLIST_GROUP(WATCHLIST, "watchlist", FeaturePermission.SHARE_CONFIG),
    ORDER_TEMPLATE_GROUP(ORDER_TEMPLATE, "ot", FeaturePermission.SHARE_CONFIG),
    ALERT_TEMPLATE_GROUP(ALERT_TEMPLATE, "at", FeaturePermission.SHARE_CONFIG),
    CHART_GROUP(CHART, "chart", FeaturePermission.SHARE_CONFIG),
    QUERY_GROUP(QUERY, "query", FeaturePermission.SHARE_CONFIG),
    SCRIPT_STUDY_GROUP(SCRIPT_STUDY, "si", FeaturePermission.SHARE_CONFIG),
    /**
     * Reuses the script study icon name, so both script groups show the same image.
     */
    SCRIPT_STRATEGY_GROUP(SCRIPT_STRATEGY, "si", FeaturePermission.SHARE_CONFIG),
    SCRIPT_QUOTE_GROUP(SCRIPT_QUOTE, "sq", FeaturePermission.SHARE_CONFIG),
    SCRIPT_ALERT_GROUP(SCRIPT_ALERT, "sa", FeaturePermission.SHARE_CONFIG),
    FLEXIBLE_GROUP(FLEXIBLE_GRID, "grid", FeaturePermission.SHARE_CONFIG),
    TREFIS_GROUP(TREFIS, "trefis", FeaturePermission.SHARE_CONFIG),
    FRED_GROUP(FRED, "fred", FeaturePermission.SHARE_CONFIG),
    /**
     * Unlike every other group, sharing orders is gated by a separate permission.
     */
    ORDER_GROUP(ORDER, "ot", FeaturePermission.SHARE_ORDER_TO_TOSMX),
    COLOR_SCHEME_GROUP(COLOR_SCHEME, "cs", FeaturePermission.SHARE_CONFIG),
    PHASE_SCORES_GROUP(PHASE_SCORES, "phase_scores", FeaturePermission.SHARE_CONFIG),
    SIMPLE_CHART_GROUP(SIMPLE_CHART, "simple_chart", FeaturePermission.SHARE_CONFIG);

    private final String guiName;
    private final String imageName;
    /**
     * Not final: it is filled on the first getImage call and guarded by the enum constant's
     * monitor.
     */
    private BufferedImage image;
    private final FeaturePermission permission;
    private final Set<SharedConfigType> configTypes;


    SharedConfigTypeGroup(SharedConfigType singleConfigType, @NonNls String imageName, FeaturePermission permission) {
        this(singleConfigType.getGuiName(), imageName, permission, singleConfigType);
    }

    SharedConfigTypeGroup(String guiName, @NonNls String imageName, FeaturePermission permission, SharedConfigType... configTypes) {
        this.guiName = guiName;
        this.imageName = imageName;
        this.permission = permission;
        // EnumSet.copyOf on a plain list throws IllegalArgumentException when the list is empty,
        // so each group needs at least one type; duplicate types collapse into one entry.
        this.configTypes = Collections.unmodifiableSet(EnumSet.copyOf(Arrays.asList(configTypes)));
    }

    public String getGuiName() {
        return guiName;
    }

    public Set<SharedConfigType> getConfigTypes() {
        return configTypes;
    }

    public FeaturePermission getPermission() {
        return permission;
    }

    public synchronized BufferedImage getImage() {
        if (image == null) {
            image = ImageUtil.loadImage(imageName, SharedConfigTypeGroup.class);
        }
        return image;
    }

    @Nullable
    public synchronized byte[] getImageBytes() {
        // Unlike getImage, nothing is cached; the resource is read again on each call, and the
        // result is annotated as possibly null.
        return IOUtils.toByteArray(SharedConfigTypeGroup.class, ImageUtil.getImageFileName(imageName));
    }

    /**
     * Scans groups in declaration order and returns the first whose set holds the type, throwing
     * NoSuchElementException when none does.
     */
    public static SharedConfigTypeGroup findByType(SharedConfigType type) {
        for (SharedConfigTypeGroup typeGroup: SharedConfigTypeGroup.values()) {
            if (typeGroup.configTypes.contains(type)) {
                return typeGroup;
            }
        }
        throw new NoSuchElementException("No group for type " + type.name());
    }
}
