/*
 * Chooses and supplies the image icon for a news feed item. A market-event item with thumbnail id
 * 0 gets its calendar category icon. A default thumbnail id or 0 gets a coloured font glyph picked
 * by item type. Any other id is loaded through ThumbnailImagesCentral, wrapped at IMAGE_DIM and
 * remembered by id. The result always goes to the caller's Consumer, either at once or when the
 * load completes. One lazily created shared instance holds the thumbnail map.
 */
package com.fenvetro.tos.ui.user.homescreentab.news.itemcontrol;

import com.fenvetro.tos.data.newsfeed.NewsFeedType;
import com.fenvetro.tos.data.newsfeed.items.NewsFeedItem;
import com.fenvetro.tos.newsfeed.items.MarketEventNewsFeedItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseImageIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.centrals.homescreentab.ThumbnailImagesCentral;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.Icon;

public class NewsFeedImageIconsCache {

    /**
     * The glyph font size equals the row's image size, so glyph icons and thumbnails take the same
     * space.
     */
    private static final FontSettings ICON_FONT_SETTINGS = new FontSettings(
        FontFace.ICON, new FontSize(NewsFeedEntityMessageControl.IMAGE_SIZE_FS));
    private static final ResourceGetter<Color> ICON_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_116, ColorKey.B_208);
    private static NewsFeedImageIconsCache instance;

    /**
     * Holds only thumbnail icons, keyed by thumbnail id. Glyph icons from getDefaultIcon are built
     * anew on each call.
     */
    private final Map<Integer, Icon> iconsMap = new HashMap<>();

    /**
     * Synchronized, so callers racing on the first call still share one instance.
     */
    public static synchronized NewsFeedImageIconsCache getInstance() {
        if (instance == null) {
            return instance = new NewsFeedImageIconsCache();
        }
        return instance;
    }

    /**
     * The order of checks matters. A market event with id 0 matches the first branch and gets its
     * category icon instead of a generic glyph. A market event with a non-zero default id falls to
     * the second branch and gets the EVENT type glyph. For example, an article with id 0 gets the
     * ARTICLES glyph.
     */
    public void loadScaledThumbnailImageIcon(ContextDescriptor cd, NewsFeedItem item, Consumer<Icon> externalCallback) {
        int thumbnailId = item.getThumbnailId();
        if (item instanceof MarketEventNewsFeedItem && thumbnailId == 0) {
            externalCallback.accept(getMarketEventIcon((MarketEventNewsFeedItem)item));
        } else if (NewsFeedType.isDefaultThumbnail(thumbnailId) || thumbnailId == 0) {
            externalCallback.accept(getDefaultIcon(item.getType(), ICON_FONT_SETTINGS));
        } else {
            loadScaledThumbnailImageIcon(cd, thumbnailId, externalCallback);
        }
    }

    public static Icon getDefaultIcon(NewsFeedType type, FontSettings fontSettings) {
        final IconFontCharacter iconCharacter = getDefaultIconFontCharacter(type);
        final SeahorseCharacterIcon seahorseCharacterIcon = new SeahorseColoredCharacterIcon(
            iconCharacter, fontSettings, ICON_COLOR_GETTER);
        // The icon is updated for the current look and feel at once, so it can be painted before
        // any later look-and-feel notification reaches it.
        seahorseCharacterIcon.lookAndFeelUpdated(LAFUtil.getCurrent());
        return seahorseCharacterIcon;
    }

    private static IconFontCharacter getDefaultIconFontCharacter(NewsFeedType type)
    {
        // Covers four types. Any other constant reaches the IllegalArgumentException, and a null
        // type makes the switch itself throw a NullPointerException.
        switch (type) {
            case ARTICLE:
                return IconFontCharacter.ARTICLES;
            case EVENT:
                return IconFontCharacter.EVENTS;
            case SOCIAL:
                return IconFontCharacter.SOCIALS;
            case VIDEO:
                return IconFontCharacter.VIDEOS;
        }
        throw new IllegalArgumentException("Unexpected NewsFeedType: " + type);
    }

    /**
     * A hit calls back synchronously. Each miss starts its own load, so two misses for the same id
     * before the first load finishes both load, and the later result replaces the map entry.
     */
    public void loadScaledThumbnailImageIcon(ContextDescriptor cd, int thumbnailId, Consumer<Icon> externalCallback) {
        final Icon scaledIcon = iconsMap.get(thumbnailId);
        if (scaledIcon != null) {
            externalCallback.accept(scaledIcon);
        } else {
            final Consumer<BufferedImage> internalCallback =
                image -> scaleAndProcessImage(thumbnailId, externalCallback, image);

            ThumbnailImagesCentral.lookup(cd).loadThumbnailImage(thumbnailId, internalCallback);
        }
    }

    private void scaleAndProcessImage(int thumbnailId, Consumer<Icon> externalCallback, Image image)
    {
        final SeahorseImageIcon icon = new SeahorseImageIcon(image, NewsFeedEntityMessageControl.IMAGE_DIM);
        // The icon is stored before the callback runs, so a callback that asks for the same id
        // again gets a cache hit.
        iconsMap.put(thumbnailId, icon);
        externalCallback.accept(icon);
    }

    private static Icon getMarketEventIcon(MarketEventNewsFeedItem marketItem)
    {
        CalendarCategory calendarCategory = CalendarCategory.findByExternalKey(marketItem.getCalCategoryExtKey());
        return NewsFeedCalendarCategoryIconsCache.getInstance().getCalendarCategoryIcon(calendarCategory);
    }
}
