/*
 * Maps each message-center line to an icon glyph and a set of color-scheme getters. The choice is
 * made by message type, or by priority for announcements. The constructor fills two enum maps
 * through abstract factory methods that a subclass implements, and it fails fast if any type or
 * priority is left unmapped. Each map value is an Entry that derives its icon-label and account
 * schemes from one base scheme getter, so the resolve methods only pick the Entry and hand back
 * one of its getters. Regular-priority announcements skip the maps and get a fresh Entry carrying
 * the message's own color.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.tos.messages.TextMessage.Priority;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.ComponentColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.MessageCenterPopupColorScheme;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

public abstract class MessageLAF {

    /**
     * Bundles an icon with four scheme getters derived from one base getter. Body and panel both
     * return that base getter unchanged, while the icon-label and account getters wrap it and
     * replace only the foreground color.
     */
    private static class Entry {
        private final IconFontCharacter iconCharacter;
        private final ResourceGetter<? extends ComponentColorScheme> iconLabelSchemeGetter;
        private final ResourceGetter<? extends ComponentColorScheme> accountColorSchemeGetter;
        private final ResourceGetter<? extends ComponentColorScheme> baseColorSchemeGetter;

        Entry(IconFontCharacter iconCharacter, ResourceGetter<MessageCenterPopupColorScheme> getter) {
            this.iconCharacter = iconCharacter;
            // When this getter is resolved for a look and feel, the base scheme is resolved for
            // that same look and feel first. The wrapper then reports the scheme's icon color as
            // its foreground and delegates everything else.
            this.iconLabelSchemeGetter = new SingleResourceGetter(laf -> {
                MessageCenterPopupColorScheme colorScheme = LAFUtil.resolve(laf, getter);
                return new ComponentColorSchemeAdapter(colorScheme) {
                    @Override
                    public Color getForegroundColor() {
                        return colorScheme.getIconColor();
                    }
                };
            });
            // Same pattern as the icon label, but it uses a label adapter whose foreground is
            // fixed to the account foreground read from the base scheme just resolved.
            this.accountColorSchemeGetter = new SingleResourceGetter(laf -> {
                MessageCenterPopupColorScheme colorScheme = LAFUtil.resolve(laf, getter);
                return new ForegroundLabelColorScheme(colorScheme, colorScheme.getAccountForeground());
            });
            baseColorSchemeGetter = getter;
        }

        public IconFontCharacter getIconCharacter() {
            return iconCharacter;
        }

        public ResourceGetter<? extends ComponentColorScheme> getIconLabelScheme() {
            return iconLabelSchemeGetter;
        }

        public ResourceGetter<? extends ComponentColorScheme> getBodyColorScheme() {
            return baseColorSchemeGetter;
        }

        public ResourceGetter<? extends ComponentColorScheme> getAccountColorScheme() {
            return accountColorSchemeGetter;
        }

        public ResourceGetter<? extends ComponentColorScheme> getPanelColorScheme() {
            return baseColorSchemeGetter;
        }
    }

    /**
     * Keyed by every MessageInfoLineType except ANNOUNCEMENT, which is looked up in
     * announcementMap by priority instead.
     */
    private final Map<MessageInfoLineType, Entry> typeMap = new EnumMap<>(MessageInfoLineType.class);
    private final Map<Priority, Entry> announcementMap = new EnumMap<>(Priority.class);

    /**
     * The abstract factories are called while the subclass is still being constructed, so
     * implementations must not depend on their own instance fields. Either fill step throws
     * IllegalStateException if a key is missing.
     */
    protected MessageLAF() {
        fillAnnouncementMap();
        fillTypeMap();
    }

    /**
     * All resolve methods go through getEntry. The fill checks guarantee an entry for any non-null
     * type and priority, so these lookups never come back empty for such values.
     */
    public IconFontCharacter resolveIconCharacter(MessageInfoLine info) {
        return getEntry(info).getIconCharacter();
    }

    public ResourceGetter<? extends ComponentColorScheme> resolveIconLabelColorScheme(MessageInfoLine info) {
        return getEntry(info).getIconLabelScheme();
    }

    public ResourceGetter<? extends ComponentColorScheme> resolveBodyColorScheme(MessageInfoLine info) {
        return getEntry(info).getBodyColorScheme();
    }

    public ResourceGetter<? extends ComponentColorScheme> resolveAccountColorScheme(MessageInfoLine info) {
        return getEntry(info).getAccountColorScheme();
    }

    public ResourceGetter<? extends ComponentColorScheme> resolvePanelColorScheme(MessageInfoLine info) {
        return getEntry(info).getPanelColorScheme();
    }

    /**
     * Each factory returns a getter for the full popup scheme, and Entry derives the narrower icon
     * and account schemes from it.
     */
    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createRegularColorSchemeGetter();

    /**
     * Receives the per-message color of a regular-priority announcement.
     */
    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createRegularColorSchemeGetter(Color color);

    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createHighColorSchemeGetter();

    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createUrgentColorSchemeGetter();

    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createOrderBuyColorSchemeGetter();

    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createOrderSellColorSchemeGetter();

    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createOrderRejectedColorSchemeGetter();

    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createStrategyBuyColorSchemeGetter();

    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createStrategySellColorSchemeGetter();

    protected abstract ResourceGetter<MessageCenterPopupColorScheme> createStrategyRejectedColorSchemeGetter();

    /**
     * Example: an ANNOUNCEMENT with HIGH priority returns the HIGH entry from announcementMap. One
     * with REGULAR priority builds a new Entry on every call, so its getters carry
     * message.getColor(). An ALERT returns the BELL entry from typeMap.
     */
    private Entry getEntry(MessageInfoLine message) {
        if (message.getType() == MessageInfoLineType.ANNOUNCEMENT) {
            if (message.getPriority() == Priority.REGULAR) {
                // Built per call rather than cached, because the color comes from the individual
                // message.
                return new Entry(IconFontCharacter.MESSAGE_DARK, createRegularColorSchemeGetter(message.getColor()));
            }

            return announcementMap.get(message.getPriority());
        }
        return typeMap.get(message.getType());
    }

    private void fillTypeMap() {
        // Several types share the regular getter and differ only in icon. For example, ALERT and
        // CONFIG_MIGRATION_COMPLETED both pair BELL with the regular scheme.
        typeMap.put(MessageInfoLineType.ALERT, new Entry(IconFontCharacter.BELL, createRegularColorSchemeGetter()));
        typeMap.put(MessageInfoLineType.ORDER_FILLED_BUY,
                new Entry(IconFontCharacter.DOLLAR_DARK, createOrderBuyColorSchemeGetter()));
        typeMap.put(MessageInfoLineType.ORDER_FILLED_SELL,
                new Entry(IconFontCharacter.DOLLAR_DARK, createOrderSellColorSchemeGetter()));
        typeMap.put(MessageInfoLineType.ORDER_NOT_FILLED,
                new Entry(IconFontCharacter.DOLLAR_DARK, createOrderRejectedColorSchemeGetter()));
        typeMap.put(MessageInfoLineType.STRATEGY_FILLED_BUY,
                new Entry(IconFontCharacter.ROLLING_STRATEGY, createStrategyBuyColorSchemeGetter()));
        typeMap.put(MessageInfoLineType.STRATEGY_FILLED_SELL,
                new Entry(IconFontCharacter.ROLLING_STRATEGY, createStrategySellColorSchemeGetter()));
        typeMap.put(MessageInfoLineType.STRATEGY_NOT_FILLED,
                new Entry(IconFontCharacter.ROLLING_STRATEGY, createStrategyRejectedColorSchemeGetter()));
        typeMap.put(MessageInfoLineType.ORDERS_LINKED_AS_OCO,
                new Entry(IconFontCharacter.MESSAGE_DARK, createRegularColorSchemeGetter()));
        typeMap.put(MessageInfoLineType.CONFIG_MIGRATION_COMPLETED,
                new Entry(IconFontCharacter.BELL, createRegularColorSchemeGetter()));
        // check for possible misses
        for (MessageInfoLineType type : MessageInfoLineType.values()) {
            // ANNOUNCEMENT is resolved through announcementMap, so it is the one type allowed to
            // be absent here. Any other enum constant added without a put above makes construction
            // fail.
            if (type == MessageInfoLineType.ANNOUNCEMENT)
                continue;
            if (!typeMap.containsKey(type))
                throw new IllegalStateException("Message L&F is not implemented for " + type.name() + " type");
        }
    }

    private void fillAnnouncementMap() {
        announcementMap.put(Priority.REGULAR,
                new Entry(IconFontCharacter.MESSAGE_DARK, createRegularColorSchemeGetter()));
        announcementMap.put(Priority.HIGH, new Entry(IconFontCharacter.MESSAGE_DARK, createHighColorSchemeGetter()));
        announcementMap.put(Priority.URGENT,
                new Entry(IconFontCharacter.URGENT_MESSAGE, createUrgentColorSchemeGetter()));
        // Every Priority constant must be mapped in this method, so a new priority needs its own
        // put or construction throws.
        for (Priority priority : Priority.values()) {
            if (!announcementMap.containsKey(priority))
                throw new IllegalStateException(
                        "Announcement message L&F is not implemented for " + priority.name() + " priority");
        }
    }

    /**
     * Label adapter that delegates to the wrapped scheme but reports a foreground fixed at
     * construction.
     */
    private static final class ForegroundLabelColorScheme extends LabelColorSchemeAdapter {

        private final Color foreground;

        private ForegroundLabelColorScheme(ComponentColorScheme colorScheme, Color foreground) {
            super(colorScheme);
            this.foreground = foreground;
        }

        @Override
        public Color getForegroundColor() {
            return foreground;
        }
    }
}
