package com.fenvetro.toschart.news;

/**
 * News symbol attribute
 */
public interface NewsSymbolAttribute {

    /**
     * Separator for values inside one attribute of news symbol
     */
    String VALUES_SEPARATOR = ";";

    /**
     * Set this attribute value into passed symbol string, or remove the attribute if the value is default
     * @param symbol News symbol string
     * @return Updated news symbol string
     */
    String changeAttributeForSymbol(String symbol);

    /**
     * Init passed news attribute into NewsSymbol instance
     * @param newsSymbol News symbol
     */
    void checkInAttribute(NewsSymbol newsSymbol);
}
