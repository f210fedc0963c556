/*
 * Numbered color groups from 0 to 36, where NONE (0) means no group and every other number can be
 * synchronized; fromGroupNumber maps a stored number back to its constant.
 */
package com.fenvetro.tos.data;

public enum ColorGroup {
    NONE(0),
    RED(1),
    YELLOW(2),
    BLUE(3),
    GREEN(4),
    PURPLE(5),
    MAROON(6),
    ORANGE(7),
    BROWN(8),
    LILAC(9),
    LILAC10(10),
    LILAC11(11),
    LILAC12(12),
    LILAC13(13),
    LILAC14(14),
    LILAC15(15),
    LILAC16(16),
    LILAC17(17),
    LILAC18(18),
    LILAC19(19),
    LILAC20(20),
    LILAC21(21),
    LILAC22(22),
    LILAC23(23),
    LILAC24(24),
    LILAC25(25),
    LILAC26(26),
    LILAC27(27),
    LILAC28(28),
    LILAC29(29),
    LILAC30(30),
    LILAC31(31),
    LILAC32(32),
    LILAC33(33),
    LILAC34(34),
    LILAC35(35),
    LILAC36(36);
    private final int groupNumber;

    ColorGroup(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public boolean isSynchronizable() {
        return groupNumber > 0;
    }

    /**
     * Linear search over all constants; an unknown number such as 37 or -1 returns defaultGroup
     * unchanged, even if it is null.
     */
    public static ColorGroup fromGroupNumber(int groupNumber, ColorGroup defaultGroup) {
        for (ColorGroup group : values()) {
            if (group.groupNumber == groupNumber)
                return group;
        }
        return defaultGroup;
    }
}
