/*
 * Holds the short localizable labels used by OrderType, each pairing a localization key with a
 * default text. A label may serve more than one role: MKT, for instance, is MARKET's GUI
 * abbreviation and also the price label of STOP and TRAILSTOP. The class is package-private with a
 * private constructor, so it only groups constants.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;

class OrderTypeLabel {

    private OrderTypeLabel() {
    }

    public static final LocalizableString MKT = new LocalizableString("commonorder.enums.OrderTypeLabel.Mkt", "MKT");
    public static final LocalizableString LMT = new LocalizableString("commonorder.enums.OrderTypeLabel.Lmt", "LMT");
    public static final LocalizableString STP = new LocalizableString("commonorder.enums.OrderTypeLabel.Stp", "STP");
    public static final LocalizableString STPLMT = new LocalizableString("commonorder.enums.OrderTypeLabel.Stplmt", "STPLMT");
    public static final LocalizableString TRSTP = new LocalizableString("commonorder.enums.OrderTypeLabel.Trstp", "TRSTP");
    public static final LocalizableString TRSTPLMT = new LocalizableString("commonorder.enums.OrderTypeLabel.Trstplmt", "TRSTPLMT");
    /**
     * Stop-price label shared by the two trailing-stop types, which show TRSTP or TRSTPLMT as
     * their abbreviation.
     */
    public static final LocalizableString TR = new LocalizableString("commonorder.enums.OrderTypeLabel.Tr", "TR");
    public static final LocalizableString MOC = new LocalizableString("commonorder.enums.OrderTypeLabel.Moc", "MOC");
    public static final LocalizableString LOC = new LocalizableString("commonorder.enums.OrderTypeLabel.Loc", "LOC");
    /**
     * EXERCISE is the GUI abbreviation, while the shorter EXE below is the exercise type's price
     * label.
     */
    public static final LocalizableString EXERCISE = new LocalizableString("commonorder.enums.OrderTypeLabel.Exercise", "EXERCISE");
    public static final LocalizableString EXE = new LocalizableString("commonorder.enums.OrderTypeLabel.Exe", "EXE");
    public static final LocalizableString AMT = new LocalizableString("commonorder.enums.OrderTypeLabel.Amt", "AMT");
    public static final LocalizableString CNV = new LocalizableString("commonorder.enums.OrderTypeLabel.Cnv", "CNV");
    public static final LocalizableString ROP = new LocalizableString("commonorder.enums.OrderTypeLabel.Rop", "ROP");
    public static final LocalizableString RCL = new LocalizableString("commonorder.enums.OrderTypeLabel.Rcl", "RCL");
    public static final LocalizableString CLS = new LocalizableString("commonorder.enums.OrderTypeLabel.Cls", "CLS");
    public static final LocalizableString DDL = new LocalizableString("commonorder.enums.OrderTypeLabel.Ddl", "DDL");
    public static final LocalizableString RAQ = new LocalizableString("commonorder.enums.OrderTypeLabel.Raq", "RAQ");
    public static final LocalizableString DBT = new LocalizableString("commonorder.enums.OrderTypeLabel.Dbt", "DBT");
    public static final LocalizableString CDT = new LocalizableString("commonorder.enums.OrderTypeLabel.Cdt", "CDT");

    /**
     * Alias of LocalizableString.EMPTY, passed wherever an order type has no label for a field, as
     * CANCEL does for all of its labels.
     */
    public static final LocalizableString EMPTY = LocalizableString.EMPTY;
}
