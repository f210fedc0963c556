/*
 * Numbers each token kind the lexer can produce and gives a readable image for each kind, in the
 * style of JavaCC's constants interface. A Token stores one of these numbers in its kind field.
 * The tokenImage array is indexed by that number, so the numbering and the array order must stay
 * in step.
 */
package com.fenvetro.tos.thinkscript.script.javacc;

public interface TosScriptConstants {

    /**
     * Kinds run from 0 to 76 with no gaps, and tokenImage has exactly 77 entries. Inserting,
     * removing or renumbering a kind shifts every later array position, so each change here must
     * be made in both places at once.
     */
    int EOF = 0;
    int SINGLE_LINE_COMMENT = 1;
    int NEWLINE = 2;
    int WS = 3;
    int DOT = 4;
    int PLUS = 5;
    int NOT2 = 6;
    int MUL = 7;
    int DIV = 8;
    int MOD = 9;
    int COMMA = 10;
    int COLON = 11;
    int LB = 12;
    int RB = 13;
    int LFB = 14;
    int RFB = 15;
    int LSB = 16;
    int RSB = 17;
    int ASSIGN = 18;
    int L = 19;
    int G = 20;
    int L_E = 21;
    int G_E = 22;
    int NE = 23;
    int NE2 = 24;
    int DO = 25;
    int TO = 26;
    int AND2 = 27;
    int OR = 28;
    int IF = 29;
    int NO = 30;
    int IS = 31;
    int EQUALS = 32;
    int AND1 = 33;
    int DEF = 34;
    int REC = 35;
    int YES = 36;
    int NOT = 37;
    int BAR = 38;
    int AGO = 39;
    int PLOT = 40;
    int WITH = 41;
    int FOLD = 42;
    int THEN = 43;
    int CASE = 44;
    int ELSE = 45;
    int FROM = 46;
    int TRUE = 47;
    int LESS = 48;
    int THAN = 49;
    int BARS = 50;
    int BELOW = 51;
    int EQUAL = 52;
    int FALSE = 53;
    int ABOVE = 54;
    int INPUT = 55;
    int SCRIPT = 56;
    int PROFILE = 57;
    int DECLARE = 58;
    int REFERENCE = 59;
    int WHILE = 60;
    int SWITCH = 61;
    int DEFFAULT = 62;
    int WITHIN = 63;
    int CROSSES = 64;
    int EQUALS_KEYWORD = 65;
    int GREATER = 66;
    int MINUS = 67;
    int BETWEEN = 68;
    int D_NUMBER = 69;
    int I_NUMBER = 70;
    int DIGIT = 71;
    int QUOTE = 72;
    int IDENTIFIER = 73;
    int STRING_TOKEN = 74;
    int STATEMENT_SEPARATOR = 75;
    int ANYTHING = 76;

    /**
     * This names a lexical state, not a token kind. It shares the value 0 with EOF only by
     * coincidence, and the two must not be compared with each other.
     */
    int DEFAULT = 0;

    /**
     * Entry i is the display form of kind i, so tokenImage[DOT] is the quoted dot. Quoted entries
     * are fixed spellings. Angle-bracket entries such as the MINUS and IDENTIFIER ones name
     * pattern tokens whose text varies.
     */
    String[] tokenImage = {
            "<EOF>",
            "<SINGLE_LINE_COMMENT>",
            "<NEWLINE>",
            "<WS>",
            "\".\"",
            "\"+\"",
            "\"!\"",
            "\"*\"",
            "\"/\"",
            "\"%\"",
            "\",\"",
            "\":\"",
            "\"(\"",
            "\")\"",
            "\"{\"",
            "\"}\"",
            "\"[\"",
            "\"]\"",
            "\"=\"",
            "\"<\"",
            "\">\"",
            "\"<=\"",
            "\">=\"",
            "\"!=\"",
            "\"<>\"",
            "\"do\"",
            "\"to\"",
            "\"&&\"",
            "\"or\"",
            "\"if\"",
            "\"no\"",
            "\"is\"",
            "\"==\"",
            "\"and\"",
            "\"def\"",
            "\"rec\"",
            "\"yes\"",
            "\"not\"",
            "\"bar\"",
            "\"ago\"",
            "\"plot\"",
            "\"with\"",
            "\"fold\"",
            "\"then\"",
            "\"case\"",
            "\"else\"",
            "\"from\"",
            "\"true\"",
            "\"less\"",
            "\"than\"",
            "\"bars\"",
            "\"below\"",
            "\"equal\"",
            "\"false\"",
            "\"above\"",
            "\"input\"",
            "\"script\"",
            "\"profile\"",
            "\"declare\"",
            "\"reference\"",
            "\"while\"",
            "\"switch\"",
            "\"default\"",
            "\"within\"",
            "\"crosses\"",
            "\"equals\"",
            "\"greater\"",
            "<MINUS>",
            "\"between\"",
            "<D_NUMBER>",
            "<I_NUMBER>",
            "<DIGIT>",
            "<QUOTE>",
            "<IDENTIFIER>",
            "<STRING_TOKEN>",
            "\";\"",
            "<ANYTHING>",
    };

}
