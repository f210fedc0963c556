/*
 * Wraps Swing's popup factory to force heavyweight popup windows and make those windows
 * non-opaque. The constructor reflects the private getPopupType and setPopupType methods into
 * method handles. getPopup uses them to upgrade medium-weight requests, or every request while
 * forcing is on, before delegating. The static switch affects the shared factory only when it is
 * an instance of this class.
 */
package com.fenvetro.tos.ui.seahorselaf.util.overswing;

import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import javax.swing.JWindow;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class SeahorsePopupFactory extends PopupFactory {
    private static final Color TRANSPARENT = new Color(0,0,0, 0);
    /**
     * Type codes passed to the reflected setter and compared with the getter's result.
     */
    private static final int MEDIUM_WEIGHT = 1;
    private static final int HEAVY_WEIGHT = 2;

    private final MethodHandle popupTypeGetterHandle;
    private final MethodHandle popupTypeSetterHandle;

    private boolean forceHeavyweight;

    public SeahorsePopupFactory() throws NoSuchMethodException, IllegalAccessException {
        MethodHandles.Lookup lookup = MethodHandles.lookup();

        Method getter = PopupFactory.class.getDeclaredMethod("getPopupType");
        getter.setAccessible(true);
        popupTypeGetterHandle = lookup.unreflect(getter);

        Method setter = PopupFactory.class.getDeclaredMethod("setPopupType", int.class);
        setter.setAccessible(true);
        popupTypeSetterHandle = lookup.unreflect(setter);
    }

    @Override
    public Popup getPopup(Component owner, Component contents, int x, int y) {
        // The upgraded type is stored on the factory and not reset, so later calls also start from
        // heavy weight.
        if (getDelegatePopupType() == MEDIUM_WEIGHT || forceHeavyweight) {
            setDelegatePopupType(HEAVY_WEIGHT);
        }
        Popup popup = super.getPopup(owner, contents, x, y);

        Window window = SwingUtilities.windowForComponent(contents);
        // Only a JWindow holding the contents is adjusted; other windows keep their opacity.
        if (window instanceof JWindow) {
            adjustPopupWindowOpacity((JWindow) window);
        }

        return popup;
    }

    public void setDelegatePopupType(int type) {
        try {
            // invokeExact needs the exact (PopupFactory, int) signature, hence the cast. Any
            // throwable is rethrown unchecked.
            popupTypeSetterHandle.invokeExact((PopupFactory)this, type);
        } catch(Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public int getDelegatePopupType() {
        try {
            return (int) popupTypeGetterHandle.invokeExact((PopupFactory)SeahorsePopupFactory.this);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public static void setForceHeavyweight(boolean forceHeavyweight) {
        PopupFactory popupFactory = PopupFactory.getSharedInstance();
        if (popupFactory instanceof SeahorsePopupFactory) {
            ((SeahorsePopupFactory)popupFactory).forceHeavyweight = forceHeavyweight;
        }
    }

    private static void adjustPopupWindowOpacity(@NotNull JWindow popupWindow) {
        AwrySwingUtil.setWindowOpaque(popupWindow, false);
        // Opacity is set now and again on a later event-thread turn, when the root pane background
        // is also made fully transparent.
        SwingUtilities.invokeLater(() -> {
            AwrySwingUtil.setWindowOpaque(popupWindow, false);
            popupWindow.getRootPane().setBackground(TRANSPARENT);
        });
    }
}
