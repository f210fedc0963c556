/*
 * Picks which sources to include: includeTos holds for every value except NGOMS_ONLY and
 * includeNgoms for every value except TOS_ONLY, so TOS_AND_NGOMS enables both.
 */
package com.fenvetro.tos.enums;

public enum TimeAndSalesFxSource {

	TOS_ONLY                 ("TOS"),
	NGOMS_ONLY               ("ngOMS"),
	TOS_AND_NGOMS            ("TOS + ngOMS");
	
    private final String guiName;

	private TimeAndSalesFxSource(String guiName) {
        this.guiName = guiName;
    }

    public String getGuiName() {
        return guiName;
    }
    
    public boolean includeTos() {
        return this != NGOMS_ONLY;
    }
    
    public boolean includeNgoms() {
        return this != TOS_ONLY;
    }
}
