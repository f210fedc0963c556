/*
 * Parses thinkScript by recursive descent and reports each construct to a Context as callbacks,
 * each tagged with an ActionKey built as a child of the key of the enclosing construct. A small
 * lexer cuts the whole text into tokens on demand; getToken and kind look ahead by linking tokens
 * read through next, and take consumes the next token and shows it to the context through
 * onEveryToken. Statements are dispatched on their first token, and expressions pass through the
 * Level precedence chain down to unary and primary operands. The context must be set before
 * ProcessText or SimpleMode runs, because the constructor leaves it null and every take calls it.
 */
package com.fenvetro.tos.thinkscript.script.javacc;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.FoldingSubGenerator;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.StatementType;
import com.fenvetro.tos.thinkscript.script.StringType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The parser of thinkScript. It reads the text into tokens of the kinds of
 * {@link TosScriptConstants} and reports what it parses to its {@link Context}, which records it
 * as action records. {@link #ProcessText()} parses a script of statements ended by ";";
 * {@link #SimpleMode()} parses a script that is one expression, as the plot "defaultPlot".
 * <p>
 * Statements: {@code declare name;}, {@code input name = value;} (a number, a string, yes or no,
 * a price such as close, a constant such as Color.RED, or an enumeration in braces),
 * {@code def}, {@code rec}, {@code plot} and {@code profile} declarations with or without a
 * value, assignments {@code name = expression;}, calls such as {@code AddLabel(...);} or
 * {@code name.SetDefaultColor(...);}, {@code if condition [then] {...} [else {...}]} and
 * {@code switch (enumeration) {case value: ... default: ...}}.
 * <p>
 * Expressions, from the loosest operator to the tightest: {@code or}; {@code and}, {@code &&};
 * {@code ==}, {@code equals}, {@code !=}, {@code <>}; {@code <}, {@code >}, {@code <=},
 * {@code >=}, {@code crosses [above|below]}; {@code +}, {@code -}; {@code *}, {@code /},
 * {@code %}; prefix {@code -}, {@code +}, {@code !}, {@code not}. Operands are numbers, yes, no,
 * strings, variables with an optional index {@code [offset]}, calls with positional and named
 * arguments and an optional index, constants such as {@code Color.RED}, parenthesized
 * expressions, {@code if c then a else b} and {@code fold i = from to limit [with s [= initial]]
 * [while condition] do expression}.
 * <p>
 * Keywords and names are case-insensitive; "#" starts a comment to the end of the line. Where an
 * operand is expected, {@code crosses} followed by "(" is the call of the function Crosses.
 * Whitespace, line breaks and comments are kept as special tokens of the token that follows them.
 * A parse error is a {@link ParseException}, after which {@link #getNextToken()} goes on from the
 * token that could not be taken.
 */
public class TosScript implements TosScriptConstants {
    /**
     * Maps the unquoted text of each fixed token image that starts with a letter to its kind. The
     * lexer looks words up here lowercased with Locale.ROOT.
     */
    private static final Map<String, Integer> KEYWORDS = new HashMap<>();
    /**
     * Maps the unquoted text of each fixed token image that does not start with a letter to its
     * kind. The lexer tries a two-character match here before a one-character one.
     */
    private static final Map<String, Integer> OPERATORS = new HashMap<>();

    static {
        // Only images written in quotes name a fixed text. A length of at least 3 means the quotes
        // hold at least one character, so charAt(0) below cannot fail.
        for (int kind = 0; kind < tokenImage.length; kind++) {
            String image = tokenImage[kind];
            if (image.length() < 3 || image.charAt(0) != '"')
                continue;
            String text = image.substring(1, image.length() - 1);
            if (Character.isLetter(text.charAt(0)))
                KEYWORDS.put(text, kind);
            else
                OPERATORS.put(text, kind);
        }
        // Put after the loop so that "-" maps to MINUS whatever kind the loop stored for that
        // text.
        OPERATORS.put("-", MINUS);
    }

    /**
     * The plot that SimpleMode declares for the single expression.
     */
    private static final String DEFAULT_PLOT_NAME = ThinkScriptUtils.SIMPLE_MODE_PLOT_NAME;

    /**
     * Receives what is parsed.
     */
    public Context context;
    /**
     * The ";" of the last statement parsed completely; null until one is. Parsing the text again
     * after {@link #ReInit} keeps it.
     */
    public Token endOfStatement;

    /**
     * Kept here as well as in the lexer, because ReInit builds a new Lexer that must carry the
     * current setting.
     */
    private int tabSize = 8;
    /**
     * Numbers the hidden accumulators of folds without "with".
     */
    private int fakeAccumulatorCount;
    /**
     * Replaced on every ReInit; it holds the whole text and the read position.
     */
    private Lexer lexer;
    /**
     * The last token taken; its next is the first token not taken yet.
     */
    private Token token;

    /**
     * Leaves context null, so setContext or a direct assignment must come before any parse method;
     * otherwise the first take fails with a NullPointerException.
     */
    public TosScript(Reader reader) {
        ReInit(reader);
    }

    /**
     * Starts over on another text, with the same context.
     */
    public void ReInit(Reader reader) {
        // The whole reader is read into memory up front. An IOException during that read surfaces
        // as an IllegalStateException rather than a ParseException.
        lexer = new Lexer(readAll(reader), tabSize);
        // A blank start token that stands before the first real token; the first look-ahead fills
        // its next.
        token = new Token();
    }

    /**
     * Sets how many columns a tab takes, for the positions of the tokens read from now on.
     */
    public void setTabSize(int tabSize) {
        // The parser's copy only matters for the next ReInit; the lexer's copy changes the columns
        // of tokens read from here on. Tokens already buffered by look-ahead keep the columns they
        // were given.
        this.tabSize = tabSize;
        lexer.tabSize = tabSize;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Takes the next token, whether or not the grammar expects it; at the end of the text, tokens
     * of kind {@link #EOF}.
     */
    public Token getNextToken() {
        // A token read earlier by getToken is reused, so look-ahead and consumption see the same
        // objects. Once the text is used up the lexer returns a fresh EOF token on every call, so
        // reading past the end keeps yielding EOF.
        if (token.next == null)
            token.next = lexer.next();
        // Unlike take, this does not check the kind and does not show the token to the context.
        token = token.next;
        return token;
    }

    /**
     * Returns the token i places ahead of the last one taken, without taking it; 0 is the last one
     * taken.
     */
    public Token getToken(int i) {
        // Each step that reaches past the buffered chain reads one more token and links it. For
        // example, getToken(3) with nothing buffered reads three tokens, and a later take reuses
        // them.
        Token t = token;
        for (int j = 0; j < i; j++) {
            if (t.next == null)
                t.next = lexer.next();
            t = t.next;
        }
        return t;
    }

    // ======================== grammar ========================

    /**
     * Parses the statements up to the end of the text.
     */
    public void ProcessText() throws ParseException {
        // Each statement is parsed at the top level with no branch key. A lone ";" is accepted
        // here as an empty statement.
        while (kind(1) != EOF)
            statement(null);
        // EOF is taken, and so shown to onEveryToken, before afterProcessing receives it.
        Token eof = take(EOF);
        context.afterProcessing(eof);
    }

    /**
     * Parses the text as one expression, the value of the plot "defaultPlot".
     */
    public void SimpleMode() throws ParseException {
        // The text carries no declaration, so the name and keyword are virtual tokens. The
        // callbacks follow the same sequence as a "plot name = expression;" statement, but both
        // statement ends are virtual because there is no ";".
        Token name = new VirtualToken(DEFAULT_PLOT_NAME);
        context.onNewStatement(false, ActionKeyImpl.create(ActionKey.Type.NEW_STATEMENT));
        context.onPlotDeclaration(name, new VirtualToken("plot"), ActionKeyImpl.create(ActionKey.Type.PLOT_DECLARATION),
            new ExpressionStateKey());
        // The declaration ends before its value, as in declarationValue, so the assignment is a
        // statement of its own.
        virtualStatementEnd();
        newStatement();
        ActionKey assignment = ActionKeyImpl.create(ActionKey.Type.BEFORE_ASSIGNMENT);
        context.beforeAssignment(name, new VirtualToken("="), true, assignment);
        // The whole text must be one expression. Any token left after it other than EOF makes
        // take(EOF) below throw.
        expression(assignment);
        context.afterAssignment(name, ActionKeyImpl.create(assignment, ActionKey.Type.AFTER_ASSIGNMENT));
        virtualStatementEnd();
        Token eof = take(EOF);
        context.afterProcessing(eof);
    }

    /**
     * @param branch the section of the if statement the statement is in, null at the top
     */
    private void statement(ActionKey branch) throws ParseException {
        // Only the first token is checked here, except for identifiers, which look up to three
        // tokens further ahead.
        Token first = getToken(1);
        switch (first.kind) {
            // A lone ";" is reported as an EMPTY statement with no onNewStatement before it, and
            // it still counts as the last complete statement end.
            case STATEMENT_SEPARATOR:
                take(STATEMENT_SEPARATOR);
                context.onStatementEnd(first, StatementType.EMPTY, ActionKeyImpl.create(ActionKey.Type.STATEMENT_END));
                endOfStatement = first;
                return;
            case DECLARE:
                declareStatement();
                return;
            case INPUT:
                inputStatement();
                return;
            case DEF:
                defStatement(branch);
                return;
            case REC:
                recStatement(branch);
                return;
            case PLOT:
                plotStatement(branch);
                return;
            case PROFILE:
                profileStatement(branch);
                return;
            case IF:
                // The new statement is reported here rather than in ifStatement, because
                // ifStatement calls itself for "else if" and must not start a statement there.
                newStatement();
                ifStatement(branch);
                // A ";" after the closing brace is optional. Without it no statement end is
                // reported for the if.
                if (kind(1) == STATEMENT_SEPARATOR)
                    endStatement();
                return;
            case SWITCH:
                newStatement();
                switchStatement(branch);
                if (kind(1) == STATEMENT_SEPARATOR)
                    endStatement();
                return;
            case IDENTIFIER:
                // "name = expression;" is an assignment outside a declaration, keyed under the
                // branch when it sits inside an if or switch section.
                if (kind(2) == ASSIGN) {
                    newStatement();
                    Token name = take(IDENTIFIER);
                    assignment(name, false, branch);
                    endStatement();
                    return;
                }
                // && binds tighter than ||, so this accepts "name(" or "name.member(", as in
                // "AddLabel(" or "x.SetDefaultColor(".
                if (kind(2) == LB || kind(2) == DOT && kind(3) == IDENTIFIER && kind(4) == LB) {
                    functionStatement();
                    return;
                }
                // An identifier followed by anything else, such as "x + 1;", is not a statement.
                throw error("Syntax error");
            default:
                throw error("Syntax error");
        }
    }

    private void declareStatement() throws ParseException {
        newStatement();
        Token keyword = take(DECLARE);
        Token name = take(IDENTIFIER);
        context.onDeclare(keyword, name, false);
        endStatement();
    }

    private void inputStatement() throws ParseException {
        newStatement();
        Token keyword = take(INPUT);
        // The input name may be quoted.
        Token name = name();
        Token assign = take(ASSIGN);
        // The context learns of the input before its value is parsed.
        context.preInput(keyword, name, assign);
        switch (kind(1)) {
            case MINUS:
            case PLUS:
            case D_NUMBER:
            case I_NUMBER: {
                // An optional sign comes first. For "input len = -5;" the sign is "-", the number
                // "5" is an I_NUMBER, and the value becomes -5.0; a "+" leaves the value as it is
                // but is still passed on.
                Token sign = kind(1) == MINUS || kind(1) == PLUS ? take(kind(1)) : null;
                // Anything that is not an I_NUMBER must be a D_NUMBER, so "input x = -close;"
                // fails here.
                Token number = kind(1) == I_NUMBER ? take(I_NUMBER) : take(D_NUMBER);
                double value = numberValue(number);
                if (sign != null && sign.kind == MINUS)
                    value = -value;
                // The integer flag follows the token kind: "5" gives true and "5.0" gives false.
                context.onInputDeclaration(name, value, number.kind == I_NUMBER, sign, number);
                break;
            }
            case STRING_TOKEN:
                context.onInputString(name, take(STRING_TOKEN), StringType.STRING,
                    ActionKeyImpl.create(ActionKey.Type.INPUT_STRING));
                break;
            case YES:
            case NO:
            case TRUE:
            case FALSE:
                context.onInputBoolean(name, take(kind(1)), ActionKeyImpl.create(ActionKey.Type.INPUT_BOOLEAN));
                break;
            case IDENTIFIER:
                // "Type.NAME", as in Color.RED. The name after the dot may also be a keyword; see
                // constantName.
                if (kind(2) == DOT) {
                    Token type = take(IDENTIFIER);
                    Token dot = take(DOT);
                    Token constant = constantName();
                    context.onPredefinedConstInput(name, type, dot, constant);
                } else {
                    // A lone identifier such as close is passed as a plot input.
                    context.onInputPlot(name, take(IDENTIFIER));
                }
                break;
            case LFB:
                inputEnum(name);
                break;
            default:
                throw error("Syntax error");
        }
        endStatement();
    }

    private void inputEnum(Token name) throws ParseException {
        ActionKey inputKey = ActionKeyImpl.create(ActionKey.Type.ON_INPUT_ENUM);
        // The default is found by looking ahead before "{" is taken, so the context receives it
        // before any case is parsed.
        Token defaultCase = findEnumDefault();
        context.onInputString(name, defaultCase, StringType.ENUM, inputKey);
        ActionKey enumKey = ActionKeyImpl.create(inputKey, ActionKey.Type.BEFORE_INPUT_ENUM);
        context.beforeInputEnum(name, enumKey, defaultCase);
        Token rfb = enumCases(name, enumKey);
        context.afterInputEnum(rfb, ActionKeyImpl.create(enumKey, ActionKey.Type.AFTER_INPUT_ENUM), name);
    }

    /**
     * Looks ahead in the braces that follow for the case after "default"; the first case when
     * there is none.
     */
    private Token findEnumDefault() {
        Token first = null;
        // Starts at 2 because getToken(1) is the "{". The scan stops at "}", EOF or ";".
        for (int i = 2; ; i++) {
            Token t = getToken(i);
            if (t.kind == RFB || t.kind == EOF || t.kind == STATEMENT_SEPARATOR)
                return first != null ? first : t;
            if (t.kind == DEFFAULT)
                return getToken(i + 1);
            if (first == null && (t.kind == IDENTIFIER || t.kind == STRING_TOKEN))
                first = t;
        }
    }

    /**
     * Parses {@code {[default] case, ...}}, the cases of the enumeration of the name.
     *
     * @return the closing brace
     */
    private Token enumCases(Token name, ActionKey enumKey) throws ParseException {
        // The "{" is passed only with the first case and the comma only from the second case on;
        // each case receives the comma that precedes it.
        Token lfb = take(LFB);
        Token comma = null;
        while (true) {
            Token keyword = kind(1) == DEFFAULT ? take(DEFFAULT) : null;
            // A case is a quoted string or an identifier; anything else fails in take(IDENTIFIER).
            Token caseName = kind(1) == STRING_TOKEN ? take(STRING_TOKEN) : take(IDENTIFIER);
            if (keyword != null) {
                context.onEnumDefault(lfb, comma, keyword, caseName, name,
                    ActionKeyImpl.create(enumKey, ActionKey.Type.ENUM_DEFAULT));
            } else {
                context.onEnumVariant(lfb, comma, caseName, name,
                    ActionKeyImpl.create(enumKey, ActionKey.Type.ENUM_VARIANT));
            }
            lfb = null;
            // Cases are separated by commas. A comma before "}" fails, because a case name must
            // follow it.
            if (kind(1) != COMMA)
                break;
            comma = take(COMMA);
        }
        return take(RFB);
    }

    private void defStatement(ActionKey branch) throws ParseException {
        newStatement();
        Token keyword = take(DEF);
        Token name = name();
        // Two tokens of look-ahead tell "def name = {...}", an enumeration, apart from "def name =
        // expression".
        if (kind(1) == ASSIGN && kind(2) == LFB) {
            ActionKey declaration = ActionKeyImpl.create(ActionKey.Type.DEF_DECLARATION);
            // An enumeration def is declared with a null value and the flag set; a plain def uses
            // 0.0 and false.
            context.onDefDeclaration(name, keyword, declaration, null, true, new ExpressionStateKey());
            Token assign = take(ASSIGN);
            ActionKey enumKey = ActionKeyImpl.create(declaration, ActionKey.Type.BEFORE_REC_ENUM);
            context.beforeEnum(keyword, name, assign, enumKey);
            Token rfb = enumCases(name, enumKey);
            context.afterEnum(rfb, ActionKeyImpl.create(enumKey, ActionKey.Type.AFTER_REC_ENUM), name);
        } else {
            context.onDefDeclaration(name, keyword, ActionKeyImpl.create(ActionKey.Type.DEF_DECLARATION), 0.0,
                false, new ExpressionStateKey());
            // A plain def may have no value at all, as in "def x;".
            declarationValue(name, branch);
        }
        endStatement();
    }

    private void recStatement(ActionKey branch) throws ParseException {
        newStatement();
        Token keyword = take(REC);
        Token name = name();
        context.onRecDeclaration(keyword, name, 0.0, false, new ExpressionStateKey());
        declarationValue(name, branch);
        endStatement();
    }

    private void plotStatement(ActionKey branch) throws ParseException {
        newStatement();
        Token keyword = take(PLOT);
        Token name = name();
        context.onPlotDeclaration(name, keyword, ActionKeyImpl.create(ActionKey.Type.PLOT_DECLARATION),
            new ExpressionStateKey());
        declarationValue(name, branch);
        endStatement();
    }

    private void profileStatement(ActionKey branch) throws ParseException {
        newStatement();
        Token keyword = take(PROFILE);
        Token name = name();
        context.onProfileDeclaration(name, keyword, new ExpressionStateKey());
        declarationValue(name, branch);
        endStatement();
    }

    /**
     * The optional {@code = expression} of a declaration, after which the declaration is ended: the
     * assignment is a statement of its own, so what the transformers insert before it (the body of
     * a referenced script) ends before it.
     */
    private void declarationValue(Token name, ActionKey branch) throws ParseException {
        // Without "=" the declaration ends at its ";", which the caller takes.
        if (kind(1) != ASSIGN)
            return;
        // The virtual end carries no token and does not update endOfStatement. The real ";" that
        // the caller takes then ends the assignment.
        virtualStatementEnd();
        newStatement();
        assignment(name, true, branch);
    }

    /**
     * Parses {@code = expression} as the value assigned to the name.
     */
    private void assignment(Token name, boolean isPartOfDeclaration, ActionKey branch) throws ParseException {
        Token assign = take(ASSIGN);
        // Inside an if or switch section the assignment key is a child of the section key, so each
        // assignment is tied to its branch; at the top level it is a root key.
        ActionKey assignment = branch == null ? ActionKeyImpl.create(ActionKey.Type.BEFORE_ASSIGNMENT) :
            ActionKeyImpl.create(branch, ActionKey.Type.BEFORE_ASSIGNMENT);
        context.beforeAssignment(name, assign, isPartOfDeclaration, assignment);
        expression(assignment);
        context.afterAssignment(name, ActionKeyImpl.create(assignment, ActionKey.Type.AFTER_ASSIGNMENT));
    }

    private void functionStatement() throws ParseException {
        newStatement();
        // A root key, since functionStatement receives no branch; a call statement is keyed the
        // same at the top level and inside a section.
        ActionKey statement = ActionKeyImpl.create(ActionKey.Type.FUNCTION_STATEMENT);
        context.beforeFunctionStatement(statement, new ExpressionStateKey());
        Token onObject = null;
        Token dot = null;
        // statement has already checked that a dot is followed by an identifier and "(".
        if (kind(2) == DOT) {
            onObject = take(IDENTIFIER);
            dot = take(DOT);
        }
        // The flag marks the call as a statement, not as an operand.
        functionCall(statement, onObject, dot, take(IDENTIFIER), true);
        context.afterFunctionStatement(ActionKeyImpl.create(statement, ActionKey.Type.AFTER_FUNCTION_STATEMENT));
        endStatement();
    }

    /**
     * Parses {@code if condition [then] {statements} [else ({statements} | if ...)]}.
     */
    private void ifStatement(ActionKey branch) throws ParseException {
        ActionKey ifKey = branch == null ? ActionKeyImpl.create(ActionKey.Type.IF_BRANCH) :
            ActionKeyImpl.create(branch, ActionKey.Type.IF_BRANCH);
        // All three section keys are created before the condition and passed to beforeIfStatement,
        // so the context knows them before it sees any section content.
        ActionKey condition = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_BRANCH_CONDITION);
        ActionKey trueSection = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_BRANCH_TRUE);
        ActionKey falseSection = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_BRANCH_FALSE);
        Token ifToken = take(IF);
        context.beforeIfStatement(condition, ifToken, false, trueSection, falseSection, new ExpressionStateKey());
        expression(condition);
        // "then" is optional in the statement form, unlike ifExpression, which requires it.
        Token thenToken = kind(1) == THEN ? take(THEN) : null;
        Token lfb = take(LFB);
        context.afterIfStatementThen(trueSection, thenToken, lfb);
        // An EOF before "}" fails in statement, because EOF matches no statement.
        while (kind(1) != RFB)
            statement(trueSection);
        Token rfb = take(RFB);
        if (kind(1) != ELSE) {
            context.afterIfStatement(ifKey, rfb);
            return;
        }
        Token elseToken = take(ELSE);
        // "else if" is parsed as a nested if whose branch is the false section. No "{" is passed,
        // and afterIfStatement receives null because the closing brace belongs to the inner if.
        if (kind(1) == IF) {
            context.afterIfStatementElse(falseSection, elseToken, rfb, null);
            ifStatement(falseSection);
            context.afterIfStatement(ifKey, null);
            return;
        }
        Token elseLfb = take(LFB);
        context.afterIfStatementElse(falseSection, elseToken, rfb, elseLfb);
        while (kind(1) != RFB)
            statement(falseSection);
        context.afterIfStatement(ifKey, take(RFB));
    }

    /**
     * Parses {@code switch (variable) {case value: statements ... [default: statements]}}, where
     * the variable is an enumeration and each value one of its cases.
     */
    private void switchStatement(ActionKey branch) throws ParseException {
        ActionKey switchKey = branch == null ? ActionKeyImpl.create(ActionKey.Type.BEFORE_SWITCH) :
            ActionKeyImpl.create(branch, ActionKey.Type.BEFORE_SWITCH);
        Token switchToken = take(SWITCH);
        Token lb = take(LB);
        Token variable = take(IDENTIFIER);
        // The switch variable's access key is a child of the switch key.
        context.beforeSwitch(switchKey, switchToken, lb, variable,
            ActionKeyImpl.create(switchKey, ActionKey.Type.VARIABLE_ACCESS));
        Token rb = take(RB);
        Token lfb = take(LFB);
        context.afterSwitchArg(ActionKeyImpl.create(switchKey, ActionKey.Type.AFTER_SWITCH_ARG), rb, lfb);
        // There can be any number of cases, including none.
        while (kind(1) == CASE) {
            Token caseToken = take(CASE);
            Token value = kind(1) == STRING_TOKEN ? take(STRING_TOKEN) : take(IDENTIFIER);
            Token colon = take(COLON);
            ActionKey caseKey = ActionKeyImpl.create(switchKey, ActionKey.Type.BEFORE_CASE);
            context.beforeCase(caseKey, caseToken, value, variable, colon);
            switchSection(caseKey);
            context.afterCase(ActionKeyImpl.create(caseKey, ActionKey.Type.AFTER_CASE));
        }
        if (kind(1) == DEFFAULT) {
            Token keyword = take(DEFFAULT);
            Token colon = take(COLON);
            // The default section uses the same key types as a case, BEFORE_CASE and AFTER_CASE,
            // and is told the switch variable.
            ActionKey defaultKey = ActionKeyImpl.create(switchKey, ActionKey.Type.BEFORE_CASE);
            context.beforeDefault(defaultKey, keyword, colon, variable);
            switchSection(defaultKey);
            context.afterDefault(ActionKeyImpl.create(defaultKey, ActionKey.Type.AFTER_CASE));
        }
        // "}" must follow the default section. A "case" after "default" is not looped over, so it
        // fails here.
        context.afterSwitch(ActionKeyImpl.create(switchKey, ActionKey.Type.AFTER_SWITCH), take(RFB));
    }

    private void switchSection(ActionKey section) throws ParseException {
        // A section ends at the next case, at "default" or at "}". It also ends at EOF, which then
        // fails at take(RFB).
        while (kind(1) != CASE && kind(1) != DEFFAULT && kind(1) != RFB && kind(1) != EOF)
            statement(section);
    }

    // ======================== expressions ========================

    /**
     * The operators of one level of precedence, with the key types of the level.
     */
    private enum Level {
        /**
         * The order of the constants is the precedence, loosest first. next() walks this order, so
         * reordering the constants changes how expressions group.
         */
        OR(ActionKey.Type.EXPR_OR, ActionKey.Type.EXPR_OR_MEMBER, ActionKey.Type.EXPR_OR_END),
        AND(ActionKey.Type.EXPR_AND, ActionKey.Type.EXPR_AND_MEMBER, ActionKey.Type.EXPR_AND_END),
        LOGIC(ActionKey.Type.EXPR_LOGIC, ActionKey.Type.EXPR_LOGIC_MEMBER, ActionKey.Type.EXPR_LOGIC_END),
        RELATIONAL(ActionKey.Type.EXPR_RELATIONAL, ActionKey.Type.EXPR_RELATIONAL_MEMBER,
            ActionKey.Type.EXPR_RELATIONAL_END),
        ALGEBRAIC(ActionKey.Type.EXPR_ALGEBRAIC, ActionKey.Type.EXPR_ALGEBRAIC_MEMBER,
            ActionKey.Type.EXPR_ALGEBRAIC_END),
        MULT(ActionKey.Type.EXPR_MULT, ActionKey.Type.EXPR_MULT_MEMBER, ActionKey.Type.EXPR_MULT_END);

        final ActionKey.Type type;
        final ActionKey.Type member;
        final ActionKey.Type end;

        Level(ActionKey.Type type, ActionKey.Type member, ActionKey.Type end) {
            this.type = type;
            this.member = member;
            this.end = end;
        }

        /**
         * MULT is last and returns null, which sends operand on to unary.
         */
        Level next() {
            return ordinal() + 1 < values().length ? values()[ordinal() + 1] : null;
        }
    }

    private void expression(ActionKey parent) throws ParseException {
        level(Level.OR, parent);
    }

    /**
     * Every level creates a key and calls beforeOperation even when it has no operator. The
     * literal "5" therefore sits under six level keys, OR to MULT, then BEFORE_UNARY, then NUMBER.
     */
    private void level(Level level, ActionKey parent) throws ParseException {
        ActionKey key = ActionKeyImpl.create(parent, level.type);
        context.beforeOperation(key);
        operand(level, key);
        IContext.Operator operator;
        // Operators of one level are parsed left to right as a flat chain. For "a - b - c", a is
        // the first operand and "- b" and "- c" each get a member key that is a child of the same
        // ALGEBRAIC key.
        while ((operator = operator(level)) != null) {
            Token[] tokens = operatorTokens(operator);
            ActionKey member = ActionKeyImpl.create(key, level.member);
            context.preOperation(member, operator, tokens);
            operand(level, member);
            // Only the first operator token is passed. For "crosses above" that is the "crosses"
            // token.
            context.afterOperation(ActionKeyImpl.create(member, level.end), tokens[0], operator);
        }
    }

    private void operand(Level level, ActionKey parent) throws ParseException {
        Level next = level.next();
        if (next != null)
            level(next, parent);
        else
            unary(parent);
    }

    /**
     * Returns the operator of the level that comes next, or null when none does.
     */
    private IContext.Operator operator(Level level) {
        // Only peeks at the next token; operatorTokens takes it.
        int kind = kind(1);
        switch (level) {
            case OR:
                return kind == OR ? IContext.Operator.Or : null;
            case AND:
                return kind == AND1 || kind == AND2 ? IContext.Operator.And : null;
            case LOGIC:
                return kind == EQUALS || kind == EQUALS_KEYWORD ? IContext.Operator.Equals :
                    kind == NE || kind == NE2 ? IContext.Operator.NotEquals : null;
            case RELATIONAL:
                switch (kind) {
                    case L:
                        return IContext.Operator.Less;
                    case G:
                        return IContext.Operator.More;
                    case L_E:
                        return IContext.Operator.LessOrEquals;
                    case G_E:
                        return IContext.Operator.MoreOrEquals;
                    case CROSSES:
                        // "crosses above" and "crosses below" take two tokens. A bare "crosses" is
                        // CrossesAny with a single token.
                        return kind(2) == ABOVE ? IContext.Operator.CrossesAbove :
                            kind(2) == BELOW ? IContext.Operator.CrossesBelow : IContext.Operator.CrossesAny;
                    default:
                        return null;
                }
            case ALGEBRAIC:
                return kind == PLUS ? IContext.Operator.Plus : kind == MINUS ? IContext.Operator.Minus : null;
            case MULT:
                return kind == MUL ? IContext.Operator.Mul : kind == DIV ? IContext.Operator.Div :
                    kind == MOD ? IContext.Operator.Mod : null;
            default:
                return null;
        }
    }

    /**
     * Takes the tokens of the operator: one, or "crosses" and its direction.
     */
    private Token[] operatorTokens(IContext.Operator operator) throws ParseException {
        // take(kind(1)) cannot fail, because it asks for whatever kind comes next.
        Token first = take(kind(1));
        if (operator == IContext.Operator.CrossesAbove || operator == IContext.Operator.CrossesBelow)
            return new Token[]{first, take(kind(1))};
        return new Token[]{first};
    }

    private void unary(ActionKey parent) throws ParseException {
        // The key is created even with no prefix; beforeUnary then gets nulls and addAfterUnary is
        // never called.
        ActionKey key = ActionKeyImpl.create(parent, ActionKey.Type.BEFORE_UNARY);
        IContext.Unary unary;
        switch (kind(1)) {
            case MINUS:
                unary = IContext.Unary.MINUS;
                break;
            case PLUS:
                unary = IContext.Unary.PLUS;
                break;
            case NOT:
            case NOT2:
                unary = IContext.Unary.NOT;
                break;
            default:
                unary = null;
        }
        if (unary == null) {
            context.beforeUnary(null, null, key);
            primary(key);
            return;
        }
        Token operator = take(kind(1));
        context.beforeUnary(operator, unary, key);
        // Stacked prefixes such as "- -x" or "not !a" recurse, each with a key nested in the
        // previous one. A prefix applies only to a primary, so "-a * b" groups as (-a) * b.
        switch (kind(1)) {
            case MINUS:
            case PLUS:
            case NOT:
            case NOT2:
                unary(key);
                break;
            default:
                primary(key);
        }
        context.addAfterUnary(unary, null, null, ActionKeyImpl.create(key, ActionKey.Type.AFTER_UNARY));
    }

    private void primary(ActionKey parent) throws ParseException {
        Token t = getToken(1);
        switch (t.kind) {
            case I_NUMBER:
            case D_NUMBER:
                take(t.kind);
                context.onNumber(t, numberValue(t), ActionKeyImpl.create(parent, ActionKey.Type.NUMBER));
                return;
            case YES:
            // yes and true are reported as the number 1.0; no and false as 0.0.
            case TRUE:
                take(t.kind);
                context.onNumber(t, 1.0, ActionKeyImpl.create(parent, ActionKey.Type.NUMBER));
                return;
            case NO:
            case FALSE:
                take(t.kind);
                context.onNumber(t, 0.0, ActionKeyImpl.create(parent, ActionKey.Type.NUMBER));
                return;
            case STRING_TOKEN:
                take(STRING_TOKEN);
                // A quoted string in an expression is reported as a variable access, which never
                // takes an index.
                variableAccess(t, parent);
                return;
            case LB: {
                // Parentheses add no key of their own. The inner expression is keyed directly
                // under the parent, and the brackets are only reported as syntactic tokens.
                context.onSyntactic(take(LB));
                expression(parent);
                context.onSyntactic(take(RB));
                return;
            }
            case IF:
                ifExpression(parent);
                return;
            case FOLD:
                fold(parent);
                return;
            case CROSSES:
                // "crosses" as an operand is accepted only as a call, as in "Crosses(a, b)".
                if (kind(2) != LB)
                    throw error("Syntax error");
                functionCall(parent, null, null, take(CROSSES), false);
                return;
            case IDENTIFIER:
                if (kind(2) == LB) {
                    functionCall(parent, null, null, take(IDENTIFIER), false);
                } else if (kind(2) == DOT && kind(3) == IDENTIFIER && kind(4) == LB) {
                    Token onObject = take(IDENTIFIER);
                    Token dot = take(DOT);
                    functionCall(parent, onObject, dot, take(IDENTIFIER), false);
                } else if (kind(2) == DOT) {
                    Token family = take(IDENTIFIER);
                    Token dot = take(DOT);
                    Token constant = constantName();
                    context.onConstReference(family, dot, constant,
                        ActionKeyImpl.create(parent, ActionKey.Type.CONST_REFERENCE));
                } else {
                    variableAccess(take(IDENTIFIER), parent);
                }
                return;
            default:
                throw error("Syntax error");
        }
    }

    /**
     * Reads a variable with an optional index.
     */
    private void variableAccess(Token name, ActionKey parent) throws ParseException {
        // The index keys are built whether or not an index follows, so afterVariableIndexer always
        // gets its key.
        ActionKey access = ActionKeyImpl.create(parent, ActionKey.Type.VARIABLE_ACCESS);
        context.onVariableAccess(name, access);
        ActionKey indexer = ActionKeyImpl.create(access, ActionKey.Type.VARIABLE_INDEXER);
        ActionKey afterIndexer = ActionKeyImpl.create(indexer, ActionKey.Type.AFTER_VARIABLE_INDEXER);
        // A string token is never indexed; a "[" after it is left for the caller.
        if (kind(1) != LSB || name.kind == STRING_TOKEN) {
            context.afterVariableIndexer(name, false, afterIndexer, null);
            return;
        }
        Token lsb = take(LSB);
        context.beforeVariableIndexer(name, indexer);
        context.onSyntactic(lsb);
        expression(indexer);
        Token rsb = take(RSB);
        context.onSyntactic(rsb);
        context.afterVariableIndexer(name, true, afterIndexer, rsb);
    }

    /**
     * Parses the arguments of a call, in brackets, and its optional index; the name (and the
     * object and dot of a call on an object) are taken already.
     */
    private void functionCall(ActionKey parent, Token onObject, Token dot, Token name, boolean isStatement)
        throws ParseException
    {
        ActionKey call = ActionKeyImpl.create(parent, ActionKey.Type.BEFORE_FUNCTION_CALL);
        Token lb = take(LB);
        // onObject and dot are null for a plain call.
        context.beforeFunctionCall(onObject, dot, name, null, lb, call, isStatement);
        int count = 0;
        if (kind(1) != RB) {
            Token comma = null;
            while (true) {
                Token parameterName = null;
                Token assign = null;
                // "name = expr" or "\"name\" = expr" is a named argument. In Average(close, length
                // = 10) the first argument is positional with index 0 and the second is named with
                // index 1.
                if ((kind(1) == IDENTIFIER || kind(1) == STRING_TOKEN) && kind(2) == ASSIGN) {
                    parameterName = take(kind(1));
                    assign = take(ASSIGN);
                }
                ActionKey parameter = ActionKeyImpl.create(call, ActionKey.Type.TUPLE_ELEMENT);
                context.beforeFunctionParameter(name, count, comma, parameterName, null, assign, parameter, false);
                expression(parameter);
                context.afterFunctionParameter(name, count, parameterName,
                    ActionKeyImpl.create(parameter, ActionKey.Type.TUPLE_ELEMENT_END));
                // The index counts named and positional arguments together.
                count++;
                // A comma before ")" fails, because an expression must follow each comma.
                if (kind(1) != COMMA)
                    break;
                comma = take(COMMA);
            }
        }
        Token rb = take(RB);
        Token plotDot = null;
        Token plot = null;
        // ".Name" after the call selects a plot, as in "Study().Upper". A name followed by "(" or
        // "." is left untaken.
        if (kind(1) == DOT && (kind(2) == IDENTIFIER || kind(2) == STRING_TOKEN) && kind(3) != LB && kind(3) != DOT) {
            plotDot = take(DOT);
            plot = take(kind(1));
        }
        context.afterFunctionCall(name, count, rb, plotDot, plot,
            ActionKeyImpl.create(call, ActionKey.Type.AFTER_FUNCTION_CALL), isStatement);
        ActionKey indexer = ActionKeyImpl.create(call, ActionKey.Type.BEFORE_FUNCTION_INDEXER);
        ActionKey afterIndexer = ActionKeyImpl.create(indexer, ActionKey.Type.AFTER_FUNCTION_INDEXER);
        // An optional index follows the call and any plot, as in "Average(close, 10)[1]".
        if (kind(1) != LSB) {
            context.afterFunctionIndexer(name, false, afterIndexer, null);
            return;
        }
        Token lsb = take(LSB);
        context.beforeFunctionIndexer(name, indexer);
        context.onSyntactic(lsb);
        expression(indexer);
        Token rsb = take(RSB);
        context.onSyntactic(rsb);
        context.afterFunctionIndexer(name, true, afterIndexer, rsb);
    }

    /**
     * In the expression form "then" and "else" are both required.
     */
    private void ifExpression(ActionKey parent) throws ParseException {
        ActionKey ifKey = ActionKeyImpl.create(parent, ActionKey.Type.IF_EXPRESSION);
        Token ifToken = take(IF);
        ActionKey condition = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_EXPRESSION_PART);
        context.beforeIfExpression(ifToken, condition);
        expression(condition);
        Token thenToken = take(THEN);
        ActionKey thenKey = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_EXPRESSION_AFTER_THEN);
        context.afterIfExpressionThen(thenToken, thenKey);
        expression(thenKey);
        Token elseToken = take(ELSE);
        ActionKey elseKey = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_EXPRESSION_AFTER_ELSE);
        context.afterIfExpressionElse(elseToken, elseKey);
        expression(elseKey);
        context.afterIfExpression(ifKey);
    }

    /**
     * Parses {@code fold index = from to limit [with accumulator [= initial]] [while condition] do
     * expression}. Without "with", the accumulator is a hidden one that starts at 0.
     */
    private void fold(ActionKey parent) throws ParseException {
        ActionKey foldKey = ActionKeyImpl.create(parent, ActionKey.Type.BEFORE_FOLDING);
        Token foldToken = take(FOLD);
        context.beforeFolding(foldToken, foldKey);
        Token index = take(IDENTIFIER);
        Token assign = take(ASSIGN);
        ActionKey from = ActionKeyImpl.create(foldKey, ActionKey.Type.BEFORE_FOLD_FROM);
        context.beforeFoldingFrom(foldToken, index, assign, from);
        expression(from);
        Token to = take(TO);
        ActionKey limit = ActionKeyImpl.create(foldKey, ActionKey.Type.BEFORE_FOLD_TO);
        context.beforeFoldingTo(to, limit);
        expression(limit);
        // Created even without "with". The body key below is a child of this key, not of the fold
        // key.
        ActionKey initial = ActionKeyImpl.create(foldKey, ActionKey.Type.BEFORE_FOLDING_ACCUMULATOR_INITIAL);
        Token accumulator;
        if (kind(1) == WITH) {
            Token with = take(WITH);
            accumulator = take(IDENTIFIER);
            // "with s" without "=" gets a virtual "=" and a hidden initial value of 0.
            Token equals = kind(1) == ASSIGN ? take(ASSIGN) : null;
            context.beforeFoldingAccumulatorInitialValue(accumulator, with, equals != null ? equals :
                new VirtualToken("="), initial);
            if (equals != null)
                expression(initial);
            else
                hiddenZero(initial);
        } else {
            // Each fold without "with" gets its own name from the counter. The counter lives as
            // long as the parser, so two such folds in one text get different suffixes.
            accumulator = new VirtualToken(FoldingSubGenerator.FAKE_ACCUMULATOR_FIELD_NAME + fakeAccumulatorCount++);
            context.beforeFoldingAccumulatorInitialValue(accumulator, null, new VirtualToken("="), initial);
            hiddenZero(initial);
        }
        // The while flag is passed on to beforeFoldingExpression so the context knows whether a
        // condition came first.
        boolean hasWhile = kind(1) == WHILE;
        if (hasWhile) {
            Token whileToken = take(WHILE);
            ActionKey condition = ActionKeyImpl.create(foldKey, ActionKey.Type.BEFORE_FOLD_WHILE);
            context.beforeFoldingWhile(condition, whileToken, index, accumulator);
            expression(condition);
        }
        Token doToken = take(DO);
        ActionKey body = ActionKeyImpl.create(initial, ActionKey.Type.BEFORE_FOLDING_EXPRESSION);
        context.beforeFoldingExpression(body, doToken, index, accumulator, hasWhile);
        expression(body);
        context.afterFolding(ActionKeyImpl.create(foldKey, ActionKey.Type.AFTER_FOLDING), index, accumulator);
    }

    /**
     * The value 0 where the text gives none, as an expression of its own.
     */
    private void hiddenZero(ActionKey parent) {
        // Builds a chain with one key per level, OR to MULT, as a parsed number would have.
        // beforeOperation is called only at LOGIC, and the NUMBER key sits directly under MULT
        // with no BEFORE_UNARY key.
        ActionKey key = parent;
        for (Level level : Level.values()) {
            key = ActionKeyImpl.create(key, level.type);
            if (level == Level.LOGIC)
                context.beforeOperation(key);
        }
        context.onNumber(new VirtualToken("0"), 0.0, ActionKeyImpl.create(key, ActionKey.Type.NUMBER));
    }

    // ======================== helpers ========================

    /**
     * A declared name: an identifier or a quoted one.
     */
    private Token name() throws ParseException {
        return kind(1) == STRING_TOKEN ? take(STRING_TOKEN) : take(IDENTIFIER);
    }

    /**
     * The name after the dot of a constant: an identifier, a quoted name, or a keyword such as
     * YES.
     */
    private Token constantName() throws ParseException {
        int kind = kind(1);
        // containsValue scans the whole map on each call. It lets keywords stand as constant names
        // after a dot, as in the YES example above.
        if (kind == IDENTIFIER || kind == STRING_TOKEN || KEYWORDS.containsValue(kind))
            return take(kind);
        throw error("Syntax error");
    }

    private void newStatement() {
        // A root key, with no link to any branch.
        context.onNewStatement(false, ActionKeyImpl.create(ActionKey.Type.NEW_STATEMENT));
    }

    private void virtualStatementEnd() {
        // A virtual end has no token and leaves endOfStatement unchanged.
        context.onStatementEnd(null, StatementType.VIRTUAL, ActionKeyImpl.create(ActionKey.Type.STATEMENT_END));
    }

    private void endStatement() throws ParseException {
        // endOfStatement moves only after the ";" is taken, so after a failure it still points to
        // the last complete statement.
        Token separator = take(STATEMENT_SEPARATOR);
        context.onStatementEnd(separator, StatementType.SIMPLE, ActionKeyImpl.create(ActionKey.Type.STATEMENT_END));
        endOfStatement = separator;
    }

    private int kind(int i) {
        return getToken(i).kind;
    }

    /**
     * Takes the next token, which must be of the kind, and shows it to the context.
     */
    private Token take(int kind) throws ParseException {
        // A mismatch throws with the expected kind's image. On success the token becomes the last
        // taken and is shown to the context, so the context sees every token in the order it is
        // consumed.
        Token next = getToken(1);
        if (next.kind != kind)
            throw error("Encountered " + describe(next) + " at line " + next.beginLine + ", column " +
                next.beginColumn + ". Was expecting: " + tokenImage[kind]);
        // getToken(1) has already linked next as token.next, so moving token here advances the
        // chain.
        token = next;
        context.onEveryToken(next);
        return next;
    }

    private ParseException error(String message) {
        Token next = getToken(1);
        // Only the generic message is replaced by the position text; other messages are kept as
        // given.
        if (message.equals("Syntax error"))
            message = "Encountered " + describe(next) + " at line " + next.beginLine + ", column " + next.beginColumn;
        // The exception holds the last token taken, so the failing token is its next.
        return new ParseException(token, message);
    }

    private static String describe(Token t) {
        // EOF has an empty image, so it is described by its token image instead.
        return t.kind == EOF ? tokenImage[EOF] : "\"" + t.image + "\"";
    }

    private static double numberValue(Token number) {
        // For example, "10" gives 10.0, ".5" gives 0.5, "5." gives 5.0 and "1e3" gives 1000.0.
        return Double.parseDouble(number.image);
    }

    private static String readAll(Reader reader) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        try {
            int n;
            while ((n = reader.read(buffer)) >= 0)
                sb.append(buffer, 0, n);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    // ======================== tokens ========================

    /**
     * Cuts the text into tokens. Whitespace, line breaks and comments become special tokens: each
     * regular token points through specialToken to the last of those before it, which point back
     * to the ones before them, and forward to each other through next.
     */
    private static final class Lexer {
        private final String text;
        /**
         * Package visible so that setTabSize can change it on a live lexer.
         */
        int tabSize;
        private int pos;
        /**
         * Lines count from 1.
         */
        private int line = 1;
        /**
         * The column of the last character read, 0 at the start of a line.
         */
        private int column;
        /**
         * The line and column of the last character read, taken before any line change. They give
         * the end positions of tokens and the position of EOF.
         */
        private int lastLine = 1;
        private int lastColumn;

        Lexer(String text, int tabSize) {
            this.text = text;
            this.tabSize = tabSize;
        }

        /**
         * For "  # c\nx" the lexer reads WS, the comment and NEWLINE before x. x.specialToken is
         * the NEWLINE, whose specialToken is the comment, whose specialToken is the WS; WS.next is
         * the comment and the comment's next is the NEWLINE.
         */
        Token next() {
            Token special = null;
            while (true) {
                Token t = read();
                if (t.kind == WS || t.kind == NEWLINE || t.kind == SINGLE_LINE_COMMENT) {
                    if (special != null)
                        special.next = t;
                    t.specialToken = special;
                    special = t;
                    continue;
                }
                t.specialToken = special;
                return t;
            }
        }

        private Token read() {
            if (pos >= text.length())
                return make(EOF, "", lastLine, lastColumn);
            int start = pos;
            int beginLine = line;
            // column holds the column of the last character read, so the first character of a line
            // is column 1.
            int beginColumn = column + 1;
            char c = advance();
            int kind;
            if (c == '\n' || c == '\r') {
                // "\r\n" is one NEWLINE token.
                if (c == '\r' && pos < text.length() && text.charAt(pos) == '\n')
                    advance();
                kind = NEWLINE;
            } else if (c == ' ' || c == '\t' || c == '\f') {
                while (pos < text.length() && " \t\f".indexOf(text.charAt(pos)) >= 0)
                    advance();
                kind = WS;
            } else if (c == '#') {
                // The comment stops before the line break, which becomes a NEWLINE token of its
                // own.
                while (pos < text.length() && text.charAt(pos) != '\n' && text.charAt(pos) != '\r')
                    advance();
                kind = SINGLE_LINE_COMMENT;
            } else if (Character.isDigit(c) || c == '.' && pos < text.length() && Character.isDigit(text.charAt(pos))) {
                kind = c == '.' ? D_NUMBER : I_NUMBER;
                while (pos < text.length() && Character.isDigit(text.charAt(pos)))
                    advance();
                // "5.5" and a trailing "5." become D_NUMBER, but in "3.Foo" the dot is followed by
                // a letter, so "3" stays an I_NUMBER and the dot is read as a separate token.
                if (kind == I_NUMBER && pos < text.length() && text.charAt(pos) == '.' &&
                    (pos + 1 >= text.length() || !Character.isLetter(text.charAt(pos + 1))))
                {
                    kind = D_NUMBER;
                    advance();
                    while (pos < text.length() && Character.isDigit(text.charAt(pos)))
                        advance();
                }
                // An exponent needs a digit after "e", with an optional sign between. "1e5" is a
                // D_NUMBER, while "2east" gives "2" followed by the identifier "east".
                if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E') && isExponent(pos + 1)) {
                    kind = D_NUMBER;
                    advance();
                    // Safe without a bounds check, because isExponent has confirmed a digit
                    // further on.
                    if (text.charAt(pos) == '+' || text.charAt(pos) == '-')
                        advance();
                    while (pos < text.length() && Character.isDigit(text.charAt(pos)))
                        advance();
                }
            } else if (Character.isJavaIdentifierStart(c)) {
                while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos)))
                    advance();
                // Words are lowercased before lookup, so "DEF" and "Def" match the same keyword;
                // any other word is an IDENTIFIER.
                Integer keyword = KEYWORDS.get(text.substring(start, pos).toLowerCase(Locale.ROOT));
                kind = keyword != null ? keyword : IDENTIFIER;
            } else if (IdentifierUtils.isQuote(c)) {
                // A quoted token ends at any character isQuote accepts. It must close before the
                // line break or the end of the text; otherwise the partial text becomes an
                // ANYTHING token, which no grammar rule accepts.
                while (pos < text.length() && !IdentifierUtils.isQuote(text.charAt(pos)) &&
                    text.charAt(pos) != '\n' && text.charAt(pos) != '\r')
                {
                    advance();
                }
                if (pos < text.length() && IdentifierUtils.isQuote(text.charAt(pos))) {
                    advance();
                    kind = STRING_TOKEN;
                } else {
                    kind = ANYTHING;
                }
            } else if (c == ';') {
                kind = STATEMENT_SEPARATOR;
            } else {
                // A two-character operator is tried first, so "<=" is not split into "<" and "=".
                // A character that matches neither form becomes a one-character ANYTHING token.
                String two = pos < text.length() ? "" + c + text.charAt(pos) : null;
                Integer operator = two != null ? OPERATORS.get(two) : null;
                if (operator != null) {
                    advance();
                    kind = operator;
                } else {
                    operator = OPERATORS.get(String.valueOf(c));
                    kind = operator != null ? operator : ANYTHING;
                }
            }
            // The image is the exact source text, including the quotes of strings.
            return make(kind, text.substring(start, pos), beginLine, beginColumn);
        }

        private boolean isExponent(int i) {
            if (i < text.length() && (text.charAt(i) == '+' || text.charAt(i) == '-'))
                i++;
            return i < text.length() && Character.isDigit(text.charAt(i));
        }

        private char advance() {
            char c = text.charAt(pos++);
            lastLine = line;
            // A tab moves to the next multiple of tabSize: with a tab size of 8, a tab read at
            // column 3 lands on column 8.
            if (c == '\t')
                column += tabSize - (column % tabSize);
            else
                column++;
            lastColumn = column;
            // A "\r" followed by "\n" does not start a new line, so "\r\n" counts as a single line
            // break, taken at the "\n".
            if (c == '\n' || c == '\r' && (pos >= text.length() || text.charAt(pos) != '\n')) {
                line++;
                column = 0;
            }
            return c;
        }

        private Token make(int kind, String image, int beginLine, int beginColumn) {
            Token t = new Token(kind, image);
            t.beginLine = beginLine;
            t.beginColumn = beginColumn;
            // A token ends at the last character read; EOF has zero width.
            t.endLine = kind == EOF ? beginLine : lastLine;
            t.endColumn = kind == EOF ? beginColumn : lastColumn;
            return t;
        }
    }
}
