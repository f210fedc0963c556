/*
 * Concrete popup look and feel for message-center lines, served as one shared instance. Each
 * static getter picks a dark or bright scheme class from the look and feel and builds it from that
 * look and feel's color palette. The factory overrides just return these getters, so order and
 * strategy lines with the same outcome share one scheme. Regular announcements get a per-call
 * getter whose schemes replace the foreground with the message color.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageLAF;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightBuyMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightHighMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightRegularMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightRejectedMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightSellMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightUrgentMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkBuyMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkHighMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkRegularMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkRejectedMessageCenterPopupColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkSellMessageCenterPopupPanelColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkUrgentMessageCenterPopupColorScheme;

import java.awt.Color;

public class PopupMessageLAF extends MessageLAF {

    /**
     * Nothing is cached in these getters: each getDarkResource or getBrightResource call
     * constructs a new scheme from laf.getColorPalette().
     */
    private static final ResourceGetter<MessageCenterPopupColorScheme> REGULAR_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkRegularMessageCenterPopupColorScheme(laf.getColorPalette());
                }

                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightRegularMessageCenterPopupColorScheme(laf.getColorPalette());
                }
            };

    /**
     * Used for HIGH-priority announcements.
     */
    private static final ResourceGetter<MessageCenterPopupColorScheme> HIGH_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkHighMessageCenterPopupColorScheme(laf.getColorPalette());
                }

                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightHighMessageCenterPopupColorScheme(laf.getColorPalette());
                }
            };

    /**
     * Used for URGENT announcements, which MessageLAF pairs with the URGENT_MESSAGE icon.
     */
    public static final ResourceGetter<MessageCenterPopupColorScheme> URGENT_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkUrgentMessageCenterPopupColorScheme(laf.getColorPalette());
                }

                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightUrgentMessageCenterPopupColorScheme(laf.getColorPalette());
                }
            };

    /**
     * Shared by filled buy orders and filled buy strategies.
     */
    private static final ResourceGetter<MessageCenterPopupColorScheme> BUY_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkBuyMessageCenterPopupColorScheme(laf.getColorPalette());
                }

                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightBuyMessageCenterPopupColorScheme(laf.getColorPalette());
                }
            };

    /**
     * Shared by filled sell orders and filled sell strategies.
     */
    private static final ResourceGetter<MessageCenterPopupColorScheme> SELL_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkSellMessageCenterPopupPanelColorScheme(laf.getColorPalette());
                }

                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightSellMessageCenterPopupColorScheme(laf.getColorPalette());
                }
            };

    /**
     * Shared by not-filled orders and not-filled strategies.
     */
    private static final ResourceGetter<MessageCenterPopupColorScheme> REJECTED_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkRejectedMessageCenterPopupColorScheme(laf.getColorPalette());
                }

                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightRejectedMessageCenterPopupColorScheme(laf.getColorPalette());
                }
            };

    /**
     * Must stay below the static getters. Static fields initialize in text order, and the
     * MessageLAF constructor calls the factory methods, which would otherwise hand null getters to
     * every Entry. An IllegalStateException from an incomplete MessageLAF map surfaces when this
     * class is first initialized.
     */
    private static final MessageLAF INSTANCE = new PopupMessageLAF();

    /**
     * Private, so getInstance is the only way to obtain a PopupMessageLAF.
     */
    private PopupMessageLAF() {}

    public static MessageLAF getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared getter. MessageLAF uses it for alerts, OCO-linked orders, config
     * migration and the REGULAR priority entry.
     */
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createRegularColorSchemeGetter() {
        return REGULAR_SCHEME_GETTER;
    }

    /**
     * Returns a new getter on each call, since MessageLAF calls this once per regular-announcement
     * lookup. Both variants keep the regular scheme and override only the foreground with the
     * given color. Icon and account colors still come from the regular scheme, and a null color is
     * returned as is.
     */
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createRegularColorSchemeGetter(Color color) {
        return new ResourceGetter<MessageCenterPopupColorScheme>() {
            @Override
            public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkRegularMessageCenterPopupColorScheme(laf.getColorPalette()) {
                    @Override
                    public Color getForegroundColor() {
                        return color;
                    }
                };
            }

            @Override
            public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightRegularMessageCenterPopupColorScheme(laf.getColorPalette()) {
                    @Override
                    public Color getForegroundColor() {
                        return color;
                    }
                };
            }
        };
    }

    /**
     * HIGH and URGENT announcements each get their own scheme, while REGULAR uses the regular
     * getter.
     */
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createUrgentColorSchemeGetter() {
        return URGENT_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createHighColorSchemeGetter() {
        return HIGH_SCHEME_GETTER;
    }

    /**
     * Order outcomes map to the buy, sell and rejected schemes through this override and the two
     * after it.
     */
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createOrderBuyColorSchemeGetter() {
        return BUY_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createOrderSellColorSchemeGetter() {
        return SELL_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createOrderRejectedColorSchemeGetter() {
        return REJECTED_SCHEME_GETTER;
    }

    /**
     * Strategy lines reuse the order getters, so a strategy buy and an order buy are colored alike
     * and differ only in icon.
     */
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createStrategyBuyColorSchemeGetter() {
        return BUY_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createStrategySellColorSchemeGetter() {
        return SELL_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createStrategyRejectedColorSchemeGetter() {
        return REJECTED_SCHEME_GETTER;
    }

}
