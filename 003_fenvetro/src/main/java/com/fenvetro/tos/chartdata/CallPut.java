/*
 * Maps each option side to the one letter that marks it in option symbols, caching the letter as
 * both a char and a String so either lookup compares without conversion.
 */
package com.fenvetro.tos.chartdata;

public enum CallPut {

    CALL('C'),
    PUT('P');

    private final char charCode;

    private final String charCodeString;

    CallPut(char charCode) {
        this.charCode = charCode;
        this.charCodeString = String.valueOf(charCode);
    }

    public char getCharCode() {
        return charCode;
    }

    public String getCharCodeString() {
        return charCodeString;
    }

    public static CallPut findByCharCode(char charCode) {
        for (CallPut callPut : values()) {
            if (callPut.charCode == charCode)
                return callPut;
        }
        return null;
    }

    public static CallPut findByCharCodeString(String charCodeString) {
        for (CallPut callPut : values()) {
            // Matching is case-sensitive, and a null argument yields null because equals is called
            // on the constant's string, not on the argument.
            if (callPut.charCodeString.equals(charCodeString))
                return callPut;
        }
        return null;
    }

}
