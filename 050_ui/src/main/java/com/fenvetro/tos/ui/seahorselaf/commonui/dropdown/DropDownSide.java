/*
 * Computes where a popup of a given size should go next to an active area rectangle, with one
 * constant per side. Each constant returns the popup's top-left corner, centred along the shared
 * edge, and the abstract getLocation is the only behaviour callers use.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.dropdown;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public enum DropDownSide {
    DOWN {
        @Override
        public Point getLocation(final Rectangle activeArea, final Dimension popupSize) {
            // Centres the popup horizontally on the area. For example, area x=10 and width 100
            // with a popup width of 40 give x = 10 + (100 - 40) / 2 = 40.
            int x = activeArea.x + (activeArea.width - popupSize.width) / 2;
            int y = activeArea.y + activeArea.height;
            return new Point(x, y);
        }
    },
    UP {
        @Override
        public Point getLocation(final Rectangle activeArea, final Dimension popupSize) {
            int x = activeArea.x + (activeArea.width - popupSize.width) / 2;
            // The popup's bottom edge meets the area's top edge, so y can be negative for an area
            // near the top.
            int y = activeArea.y - popupSize.height;
            return new Point(x, y);
        }
    },
    LEFT {
        @Override
        public Point getLocation(final Rectangle activeArea, final Dimension popupSize) {
            int x = activeArea.x - popupSize.width;
            int y = activeArea.y + (activeArea.height - popupSize.height) / 2;
            return new Point(x, y);
        }
    },
    RIGHT {
        @Override
        public Point getLocation(final Rectangle activeArea, final Dimension popupSize) {
            int x = activeArea.x + activeArea.width;
            int y = activeArea.y + (activeArea.height - popupSize.height) / 2;
            return new Point(x, y);
        }
    };

    public abstract Point getLocation(Rectangle activeArea, Dimension popupSize);
}
