/*
 * Supplies the message-center color schemes used for table display. Each message kind (regular,
 * high, urgent, and buy, sell or rejected for orders and strategies) maps to a ResourceGetter,
 * whose dark and bright methods each build a fresh scheme from the look-and-feel's color palette.
 * Every bright scheme built here has a transparent background, unlike its popup parent. The class
 * is a singleton reached through getInstance. Its create overrides hand shared static getters back
 * to the MessageLAF base, except the color-taking regular variant, which builds a new getter on
 * each call.
 */
package com.fenvetro.tos.ui.user.tface.mcenter.colors;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageLAF;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightBuyMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightHighMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightRegularMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightRejectedMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightSellMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.bright.BrightUrgentMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkBuyMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkHighMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkRegularMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkRejectedMessageCenterColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkSellMessageCenterPanelColorScheme;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.dark.DarkUrgentMessageCenterColorScheme;

import java.awt.Color;

public class TableMessageLAF extends MessageLAF {
    
    /**
     * The six static getters have no fields and create a new scheme on every call, so a single
     * instance of each can serve every caller.
     */
    private static final ResourceGetter<MessageCenterPopupColorScheme> REGULAR_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkRegularMessageCenterColorScheme(laf.getColorPalette());
                }
    
                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightRegularMessageCenterColorScheme(laf.getColorPalette());
                }
            };
    
    private static final ResourceGetter<MessageCenterPopupColorScheme> HIGH_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkHighMessageCenterColorScheme(laf.getColorPalette());
                }
    
                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightHighMessageCenterColorScheme(laf.getColorPalette());
                }
            };
    
    private static final ResourceGetter<MessageCenterPopupColorScheme> URGENT_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkUrgentMessageCenterColorScheme(laf.getColorPalette());
                }
    
                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightUrgentMessageCenterColorScheme(laf.getColorPalette());
                }
            };
    
    private static final ResourceGetter<MessageCenterPopupColorScheme> BUY_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkBuyMessageCenterColorScheme(laf.getColorPalette());
                }
    
                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightBuyMessageCenterColorScheme(laf.getColorPalette());
                }
            };
    
    private static final ResourceGetter<MessageCenterPopupColorScheme> SELL_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkSellMessageCenterPanelColorScheme(laf.getColorPalette());
                }
    
                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightSellMessageCenterColorScheme(laf.getColorPalette());
                }
            };
    
    private static final ResourceGetter<MessageCenterPopupColorScheme> REJECTED_SCHEME_GETTER =
            new ResourceGetter<MessageCenterPopupColorScheme>() {
                @Override
                public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                    return new DarkRejectedMessageCenterColorScheme(laf.getColorPalette());
                }
    
                @Override
                public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                    return new BrightRejectedMessageCenterColorScheme(laf.getColorPalette());
                }
            };
    /**
     * This is declared after the six getters because static fields initialize in textual order, so
     * the getters are already assigned while the instance is built. A create method called during
     * construction would otherwise receive null.
     */
    private static final MessageLAF INSTANCE = new TableMessageLAF();
    
    /**
     * Returns the one shared instance; the private constructor prevents any other from being made.
     */
    public static MessageLAF getInstance() {
        return INSTANCE;
    }
    
    private TableMessageLAF() { }
    
    /**
     * Returns the same shared object on every call, unlike the overload below, which returns a new
     * getter each time.
     */
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createRegularColorSchemeGetter() {
        return REGULAR_SCHEME_GETTER;
    }
    
    /**
     * Captures color and builds a new getter on each call. The dark and bright schemes it makes
     * are anonymous subclasses of the regular row schemes that override only the foreground, so
     * icon, account and background colors stay those of the regular scheme. The color is returned
     * exactly as passed, null included, with no fallback to the palette. Example: passing a red
     * Color gives, on the bright side, red text over a transparent background with the regular
     * icon color.
     */
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createRegularColorSchemeGetter(final Color color) {
        return new ResourceGetter<MessageCenterPopupColorScheme>() {
            @Override
            public MessageCenterPopupColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                // Every scheme this getter creates, dark or bright, reads the same captured color,
                // so all of them show one foreground.
                return new DarkRegularMessageCenterColorScheme(laf.getColorPalette()) {
                    @Override
                    public Color getForegroundColor() {
                        return color;
                    }
                };
            }
            
            @Override
            public MessageCenterPopupColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightRegularMessageCenterColorScheme(laf.getColorPalette()) {
                    @Override
                    public Color getForegroundColor() {
                        return color;
                    }
                };
            }
        };
    }
    
    /**
     * Urgent, high and the order kinds return shared static getters, so callers receive the
     * identical object each time.
     */
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createUrgentColorSchemeGetter() {
        return URGENT_SCHEME_GETTER;
    }
    
    @Override
    protected ResourceGetter<MessageCenterPopupColorScheme> createHighColorSchemeGetter() {
        return HIGH_SCHEME_GETTER;
    }
    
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
     * Strategy buy, sell and rejected return the very same getters as the order variants, so a
     * change to an order scheme class also changes how strategy messages look.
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
