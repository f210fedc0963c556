/*
 * Places and shows popup menus beside the component that invoked them. The side comes from an
 * invoker that is a DropDownSideProvider, or defaults to DOWN. PointOfInterestResolver supplies
 * the active area the popup is aligned to, and getDesiredPopupLocation shifts the result to stay
 * on the invoker's screen. The returned point is in invoker coordinates, as JPopupMenu.show
 * expects. Column-header popups override the active area for the length of the call.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownDrawerBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownSide;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.DropDownSideProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

public class SeahorsePopupUtil {

    public static final DropDownSide DEFAULT_DROP_DOWN_SIDE = DropDownSide.DOWN;

    private SeahorsePopupUtil() {
    }

    /**
     * Add action listener that shows popup under button
     */
    public static ActionListener setDropDown(final AbstractButton button, final JPopupMenu menu) {
        // The listener is returned so the caller can remove it later.
        ActionListener actionListener = e -> popup(menu, button);
        button.addActionListener(actionListener);
        return actionListener;
    }


    public static Point popup(JPopupMenu menu, Component invoker) {
        DropDownSide side = DEFAULT_DROP_DOWN_SIDE;
        if (invoker instanceof DropDownSideProvider) {
            side = ((DropDownSideProvider)invoker).getDropDownSide();
        }

        return popup(menu, invoker, side);
    }

    public static Point popup(JPopupMenu menu, Component invoker, DropDownSide side) {
        Point location = getDesiredPopupLocation(menu, invoker, side);
        menu.show(invoker, location.x, location.y);
        return location;
    }

    public static Point popupWithMousePosition(JPopupMenu menu, Component invoker) {
        // getMousePosition is null when the pointer is not over the invoker; in that case nothing
        // is shown and null is returned.
        Point location = invoker.getMousePosition();

        if (location != null)
            menu.show(invoker, location.x, location.y);

        return location;
    }

    public static void popupUnderColumnHeader(JPopupMenu menu, JTableHeader header, int viewColumnIndex) {
        Rectangle headerRect = null;
        // An out-of-range index leaves headerRect null, the same value that clears the override.
        if (viewColumnIndex >= 0 && viewColumnIndex < header.getColumnModel().getColumnCount()) {
            headerRect = header.getHeaderRect(viewColumnIndex);
        }

        try {
            PointOfInterestResolver.overrideActiveArea(header, headerRect);
            popup(menu, header);
        } finally {
            PointOfInterestResolver.overrideActiveArea(header, null);
        }
    }


    public static void updatePointOfInterest(JPopupMenu popup, Component invoker) {
        Point point = PointOfInterestResolver.resolve(invoker);
        updatePointOfInterest(popup, invoker, point);
    }

    public static void updatePointOfInterest(JPopupMenu popup, Component invoker, Point point) {
        DropDownDrawerBorder ddBorder = ControlsUtil.findDropDownDrawerBorder(popup.getBorder());
        // Does nothing when no DropDownDrawerBorder is found in the border, which may be compound;
        // otherwise revalidate lets the popup lay out again for the new point.
        if (ddBorder != null) {
            ddBorder.setPointOfInterest(invoker, point, DropDownDrawerBorder.PointOfInterestType.ABSOLUTE);
            popup.revalidate();
        }
    }


    public static Point getDesiredPopupLocation(JPopupMenu menu, Component invoker, DropDownSide side) {
        Dimension popupSize = menu.getPreferredSize();

        Rectangle activeArea = PointOfInterestResolver.resolveActiveArea(invoker);
        // The location comes back in invoker coordinates; the block below converts it to screen
        // coordinates, corrects it, and converts it back.
        Point popupLocation = side.getLocation(activeArea, popupSize);

        // Tune so that it would become on display if possible
        if (!GraphicsEnvironment.isHeadless() && invoker.isShowing()) {
            Point invokerLocation = invoker.getLocationOnScreen();
            popupLocation.translate(invokerLocation.x, invokerLocation.y);

            Rectangle scrBounds = getScreenBounds(invoker);

            // work on long's to avoid int cut
            long popupRightX = (long)popupLocation.x + popupSize.width;
            long popupBottomY = (long)popupLocation.y + popupSize.height;

            int scrWidth = scrBounds.width;
            int scrHeight = scrBounds.height;

            int scrRightX = scrBounds.x + scrWidth;
            int scrBottomY = scrBounds.y + scrHeight;

            // A right overflow moves the popup left so its right edge meets the screen edge. A
            // bottom overflow moves it up by its own height plus the active area's height.
            // Example: y 720, height 100, active height 20, screen bottom 800: 820 exceeds 800, so
            // y becomes 600. The left and top clamps below then take priority.
            if (popupRightX > scrRightX) {
                popupLocation.x = scrRightX - popupSize.width;
            }
            if (popupBottomY > scrBottomY) {
                popupLocation.y = popupLocation.y - popupSize.height - activeArea.height;
            }

            if (popupLocation.x < scrBounds.x)
                popupLocation.x = scrBounds.x;
            if (popupLocation.y < scrBounds.y)
                popupLocation.y = scrBounds.y;

            popupLocation.translate(-invokerLocation.x, -invokerLocation.y);

            return popupLocation;
        } else
            return popupLocation;
    }

    private static Rectangle getScreenBounds(Component invoker) {
        // Uses the default configuration of the invoker's screen device and removes the screen
        // insets. Example: 1920x1080 at the origin with a 40-pixel bottom inset gives 0,0 with
        // size 1920x1040.
        GraphicsConfiguration gc = invoker.getGraphicsConfiguration().getDevice().getDefaultConfiguration();
        Rectangle fullBounds = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return new Rectangle(fullBounds.x + insets.left, fullBounds.y + insets.top,
                        fullBounds.width - insets.left - insets.right,
                        fullBounds.height - insets.top - insets.bottom);
    }
}
