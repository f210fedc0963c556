/*
 * Reformats thinkscript source by replaying parser action records through the EchoContext
 * callbacks and rebuilding the text in the code buffer. Each overridden callback first calls super
 * and then appends its tokens: keywords in lowercase or a fixed spelling, identifiers in the
 * spelling recorded in the case-insensitive originalCase map, and other tokens in their source
 * text taken from LinesHelper. Comments and whitespace attached to each token as special tokens
 * are copied before it. Any special token that ends at or before the last appended token (tracked
 * by the offset fields) is not copied again. Line breaks are deferred: addEOL only raises needEOL,
 * and beforeAction writes the break before the first token of the next non-comment action, with
 * indentation from LineShifter based on the nesting depth.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.Declare;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.util.IdentityHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds per-run state: the output buffer, nesting depth, the case maps and the last-appended
 * position. The shown methods only ever add to this state, so one instance is meant to be fed a
 * single record stream.
 */
public class CodeFormatter extends EchoContext {
    private static final Logging log = Logging.getLogging(CodeFormatter.class);

    static {
        // Debug output for this class is turned off when the class loads, so every
        // debugEnabled-guarded log call below is skipped unless logging is reconfigured elsewhere.
        log.configureDebugEnabled(
                false
        );
    }

    /**
     * Inner (non-static) helper that turns the outer nesting depth into leading spaces and prints
     * blank special tokens. It reads nested, code and the offset fields of the enclosing
     * formatter.
     */
    private class LineShifter {
        public static final int TAB_LENGTH = 4; //Tabs width in thinkscript IDE
        /**
         * Set by prepareShift and cleared once the indentation has been printed. While it is set,
         * source blanks before a token are dropped in favour of computed indentation.
         */
        private boolean shouldShift;
        private int blanks;

        /**
         * Indentation is nested * TAB_LENGTH spaces, with one level removed for tokens of kinds
         * 15, 44 and 62. Example: nested = 2 and kind 15 gives 2 * 4 - 4 = 4 spaces. With nested =
         * 0 the result is -4, and the print loop then writes nothing.
         */
        public void prepareShift(Token t) {
            int subtractBlanks = 0;
            switch (t.getKind()) {
                case 15:
                case 44:
                case 62:
                        subtractBlanks += TAB_LENGTH;
                    break;
            }

            shouldShift = true;
            blanks = nested * TAB_LENGTH - subtractBlanks;//TAB_LENGTH blanks means one tab on new line
        }

        /**
         * Writes the pending indentation at most once, then resets both fields so later calls
         * print nothing until prepareShift runs again.
         */
        public void printShiftingBlanksIfNecessary() {
            if (shouldShift) for (int i = 0; i < blanks; i++) code.append(BLANK);
            shouldShift = false;
            blanks = 0;
        }

        /**
         * Copies one blank or line-break special token, unless it lies wholly within the previous
         * pass. A kind-3 token that starts at or before the last appended column on that line is
         * cut to its first (endColumn - offsetParsingEndColumn) characters. Example: blanks
         * spanning columns 5..10 with the last token ending at column 7 print 3 characters.
         */
        public void printBlanks(Token t) {
                if (isWithinPreviousPass(t))
                    return;
                // The dangling else below pairs with this if, so the truncation case and the full
                // copy are the only two outcomes once the previous-pass check has passed.
                if (t.getKind() == 3 && t.getEndLine() == offsetParsingEndLine &&
                        t.getBeginColumn() <= offsetParsingEndColumn) {
                    int usefulLength = t.getEndColumn() - offsetParsingEndColumn;
                    code.append(t.image.substring(0, usefulLength));
                }
            else code.append(t.image);
        }
    }

    protected static final String BLANK = " ";
    protected static final String EOL = "\n";

    /**
     * Output buffer. Every append path in this class writes here, and getFormattedCode reads it.
     */
    protected MutableCharSequence code = new MutableCharSequenceImpl();
    /**
     * Maps tokens back to the text the formatter was built with. The format(text) path parses
     * lowercased text, so this is where identifiers regain their written case.
     */
    protected final LinesHelper helper;

    private final LineShifter shifter = new LineShifter();
    protected final IFunctionProvider functionProvider;
    private final IConstantProvider constantProvider;
    /**
     * Case-insensitive lookup from any spelling to the spelling to print. The constructor seeds it
     * with type names and Yes/No; declarations and enum variants add more. Because keys compare
     * ignoring case, a lowercased token image still finds its entry.
     */
    private final Map<String,String> originalCase = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Records only the names taken from the script itself. Every put here has a matching put into
     * originalCase, so printPredefinedConst uses it to tell script-declared names from the seeded
     * ones.
     */
    private final Map<String,String> localRecInputCases = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected final ScriptCollection scriptCollection;
    /**
     * Current block depth. It goes up when an embedding, then-block, case or default opens and
     * down when it closes, and it is read only when prepareShift computes indentation.
     */
    private int nested;
    /**
     * Deferred-newline flag set by addEOL and consumed by addEolIfNeeded.
     */
    private boolean needEOL;
    //NOTE 2 very simple fields, to keep our position on older version of file and if
    // code formatter exceed this token we will append all comments, tokens and other information except parsing
    protected int offsetParsingEndColumn;
    protected int offsetParsingEndLine;

    /**
     * Compared by identity, not equals. It holds tokens already written through appendToken or
     * preOperation, so onInvalid does not print them a second time.
     */
    private final Set<Token> alreadyAppended = new IdentityHashSet<>();
    /**
     * Seeds originalCase so that each FundamentalType constant name prints as the type name, and
     * type names and Yes/No print in lowercase. Example: a token "YES" matches the "Yes" key
     * regardless of case and prints as "yes".
     */
    protected CodeFormatter(LinesHelper helper, LanguageStrategy langStrategy, ScriptCollection scriptCollection) {
        this.helper = helper;
        this.scriptCollection = scriptCollection;
        functionProvider = langStrategy.getFunctionProvider();
        constantProvider = langStrategy.getConstantProvider();
        for (FundamentalType type : FundamentalType.values()) {
            originalCase.put(type.getConstantName(), type.getName());
            originalCase.put(type.getName(), type.getName().toLowerCase());
        }

        originalCase.put("Yes", "Yes".toLowerCase());
        originalCase.put("No", "No".toLowerCase());
    }

    protected CodeFormatter(String originalText, LanguageStrategy langStrategy, ScriptCollection scriptCollection) {
        this(new LinesHelper(originalText), langStrategy, scriptCollection);
    }

    @Override
    protected Logging getLog() {
        return log;
    }

    public ScriptCollection getScriptCollection() {
        return scriptCollection;
    }

    private boolean isWithinPreviousPass(Token token) {
        return token.getEndLine() < offsetParsingEndLine ||
                token.getEndLine() == offsetParsingEndLine && token.getEndColumn() <= offsetParsingEndColumn;
    }

    /**
     * Walks back through the special tokens before the token. The nearest one of kind 1 or 2
     * decides the answer: true only if it has not already been emitted. Returns false when the
     * chain has neither kind.
     */
    private boolean hasEOL(Token token) {
        for (Token temp = token.specialToken; temp != null; temp = temp.specialToken) {
            if (temp.getKind() == 2 || temp.getKind() == 1)
                return !isWithinPreviousPass(temp);
        }
        return false;
    }


    /**
     * Adds one space unless the token is virtual or its nearest special token is of kind 1, 2 or
     * 3, since that special token will be copied and supplies the spacing itself.
     */
    private void appendLeadingBlank(Token token) {
        if (token instanceof VirtualToken)
            return;
        if (token.specialToken == null ||
                (token.specialToken.getKind() != 3
                        && token.specialToken.getKind() != 2
                        && token.specialToken.getKind() != 1))
            code.append(BLANK);
    }

    /**
     * The space after a token is decided by the following token's special tokens. Nothing is added
     * at the end of the stream or for a null token.
     */
    private void appendTrailingBlank(Token token) {
        if (token == null || token.next == null) return;
        appendLeadingBlank(token.next);
    }


    /**
     * Writes a newline only when the source has no unprinted kind-1 or kind-2 special before the
     * token, because printCommentOrEOL will copy that one. It then arms indentation for the token.
     */
    private void printEOL(Token tok) {
        if (tok == null) return;
        boolean hasEOL = hasEOL(tok);
        if (log.debugEnabled()) {
            log.debug("hasEOL=" + hasEOL + " for [" + tok + "]");
        }
        if (!hasEOL)
            code.append(EOL);
        shifter.prepareShift(tok);
    }

    /**
     * Keyword goes out in lowercase, the name in source text and the opening token after a space.
     * The depth is raised before the deferred newline, so the body is indented one level deeper.
     */
    @Override
    public void beforeEmbedding(ActionKey key, Token embedding_name, Token from, Token keyword) {
        super.beforeEmbedding(key, embedding_name, from, keyword);
        appendTokenWithImageAsText(keyword);
        appendToken(embedding_name);
        appendLeadingBlank(from);
        appendToken(from);

        nested++;
        addEOL();
    }

    /**
     * The closing token is written before the depth drops, so any indentation it received was
     * computed at the inner depth, unless prepareShift subtracts a level for its kind.
     */
    @Override
    public void afterEmbedding(ActionKey key, Token to) {
        super.afterEmbedding(key, to);
        appendToken(to);
        nested--;
        addEOL();
    }

    /**
     * The identifier's spelling is recorded before it is appended, so later accesses through
     * appendVariableName print it the same way.
     */
    @Override
    public void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey stateKey) {
        super.onPlotDeclaration(plotToken, keyword, key, stateKey);
        onKeyWord(keyword);
        rememberIdentifierCase(plotToken);
        appendToken(plotToken);
    }

    @Override
    public void onProfileDeclaration(Token identifier, Token keyword, ExpressionStateKey stateKey) {
        super.onProfileDeclaration(identifier, keyword, stateKey);
        onKeyWord(keyword);
        rememberIdentifierCase(identifier);
        appendToken(identifier);
    }

    @Override
    public void onWithin(Token within, ActionKey key) {
        super.onWithin(within, key);
        onKeyWord(within);
    }

    @Override
    public void afterWithin(Token barToken, ActionKey key) {
        super.afterWithin(barToken, key);
        appendToken(barToken);
    }

    /**
     * Only the price token is written here. The variable name itself is printed by preInput.
     */
    @Override
    public void onInputPlot(Token variable, Token pricebase) {
        super.onInputPlot(variable, pricebase);
        rememberIdentifierCase(variable);
        appendToken(pricebase);
    }

    /**
     * Syntactic tokens are lowercased. Kind 11 additionally defers a newline, as the inline
     * comment says.
     */
    @Override
    public void onSyntactic(Token syntactic) {
        super.onSyntactic(syntactic);
        appendTokenWithImageAsText(syntactic);
        if (syntactic.getKind() == 11) {
            addEOL();//one instruction per line
        }
    }


    @Override
    public void afterEnum(Token rfb, ActionKey key, Token identifier) {
        super.afterEnum(rfb, key, identifier);
        appendToken(rfb);
    }

    /**
     * Virtual statement ends print nothing and do not defer a newline.
     */
    @Override
    public void onStatementEnd(Token eol, StatementType kind, ActionKey actionKey) {
        super.onStatementEnd(eol, kind, actionKey);
        if (kind == StatementType.VIRTUAL) return;
        appendToken(eol);
        addEOL();
    }

    /**
     * Strips only trailing '\n' and '\r' characters. Example: "a;\n\n" becomes "a;", output made
     * only of line breaks becomes "", and leading or inner breaks stay.
     */
    public String getFormattedCode() {
        String result = code.toString();
        int i = result.length() - 1;
        while ((i >= 0) && (result.charAt(i) == '\n' || result.charAt(i) == '\r'))
            i--;
        return result.substring(0, i + 1);
    }

    @Override
    public void onRecDeclaration(Token rec, Token identifier, Double initValue, Boolean isEnum, ExpressionStateKey stateKey) {
        super.onRecDeclaration(rec, identifier, initValue, isEnum, stateKey);
        onKeyWord(rec);
        rememberIdentifierCase(identifier);
        appendToken(identifier);
    }

    /**
     * The keyword is always printed as "declare" whatever its source spelling. The identifier gets
     * Declare's canonical name when findByName knows it, and its source text otherwise.
     */
    @Override
    public void onDeclare(Token keyword, Token identifier, boolean implicit) {
        super.onDeclare(keyword, identifier, implicit);
        appendToken(keyword, "declare");
        Declare d = Declare.findByName(identifier.image);
        if (d != null)
            appendToken(identifier, d.getName());
        else appendToken(identifier);
    }

    /**
     * Prints the keyword in the given form, then a space unless the next token already carries its
     * own spacing.
     */
    private void onKeyWord(Token keyword, String keyWordCanonicalName) {
        appendToken(keyword, keyWordCanonicalName);
        appendTrailingBlank(keyword);
    }

    @Override
    public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey) {
        super.onDefDeclaration(varName, keyword, key, initValue, isEnum, expressionKey);
        onKeyWord(keyword);
        rememberIdentifierCase(varName);
        appendToken(varName);
    }

    /**
     * Operator tokens are written directly rather than through appendToken, so virtual tokens are
     * not filtered and the raw image is used. tokens[0] must be non-null because
     * appendLeadingBlank reads its special token. Each token is still marked as appended and moves
     * the offset.
     */
    @Override
    public void preOperation(ActionKey key,
            IContext.Operator operator, Token... tokens) {
        appendLeadingBlank(tokens[0]);
        for (Token token : tokens) {
            if (token != null) {
                printCommentOrEOL(token);
                alreadyAppended.add(token);
                code.append(token.image);
                setLastAppendedToken(token);
                appendTrailingBlank(token);
            }
        }
    }

    @Override
    public void beforeTuple(Token leftBracket, ActionKey key) {
        super.beforeTuple(leftBracket, key);
        appendToken(leftBracket);
    }

    @Override
    public void afterTuple(Token rightBracket, int elementCount, ActionKey key) {
        super.afterTuple(rightBracket, elementCount, key);
        appendToken(rightBracket);
    }

    @Override
    public void beforeFunctionParameter(Token functionName, int index,
            Token comma, Token parameterName, Token secondElement,
            Token assign, ActionKey key, boolean hasDefaultValue) {
        super.beforeFunctionParameter(functionName, index, comma,
                parameterName, secondElement, assign, key, hasDefaultValue);
        commonParameterHandling(comma, parameterName, assign);
    }

    /**
     * Prints the comma with a trailing space, then the parameter name, then a spaced assignment
     * token only when both a name and an assignment token exist.
     */
    private void commonParameterHandling(Token comma, Token elementName, Token assign) {
        appendComma(comma);
        appendToken(elementName);
        if (elementName != null && assign != null)
            doAssign(null, assign);
    }

    protected void appendComma(Token comma) {
        if (comma == null) return;
        appendToken(comma);
        appendTrailingBlank(comma);
    }

    /**
     * Number-like tokens such as yes/no are checked against originalCase first. Example: a token
     * "Yes" prints "yes" from the constructor seeds. Other numbers keep their source text.
     */
    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        super.onNumber(token, value, key);
        if (!(token instanceof VirtualToken)) {
            String original = originalCase.get(token.image);
            if (original != null)
                appendToken(token, original);
            else
                appendToken(token);
        }
    }

    @Override
    public void onInputString(Token variable, Token string, StringType stringType, ActionKey key) {
        super.onInputString(variable, string, stringType, key);
        // Enum-typed string inputs are handled by the enum callbacks, so nothing is recorded or
        // printed here.
        if (stringType == StringType.ENUM) return;
        rememberIdentifierCase(variable);
        appendToken(string);
    }

    @Override
    public void onVariableAccess(Token variableToken, ActionKey key) {
        super.onVariableAccess(variableToken, key);
        appendVariableName(variableToken);
    }

    /**
     * Order of output: optional referencing keyword, optional object and dot, the name's special
     * tokens, the name, then the bracket. The name is the provider's original method name when the
     * function is known and no keyword precedes it. Otherwise the script collection's real name is
     * used, and failing that the source text. Writing the name does not move the offset.
     */
    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, key, functionStatement);
        if (referencingKeyword != null)
            onKeyWord(referencingKeyword);
        if (onObject != null) {
            appendVariableName(onObject);
            onSyntactic(dot);
        }
        printCommentOrEOL(functionNameToken);
        FunctionImpl fr = functionProvider.getFunctionRecord(ErrorHolder.VOID, functionNameToken);
        if (fr != null && referencingKeyword == null) {
            //some function have upper/lower case, it is terrible, but it works
            code.append(fr.getOrginalMethodName());
        } else {
            String realName = scriptCollection.getRealName(functionNameToken.image);
            code.append(realName == null ? getOriginal(functionNameToken) : realName);
        }
        appendToken(leftBracket);
    }


    /**
     * Closing bracket, then an optional dot and plot token; appendToken skips any that are null.
     */
    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        super.afterFunctionCall(functionNameToken, paramsCount, rightBracket,
                dot, plotToken, key, functionStatement);
        appendToken(rightBracket);
        appendToken(dot);
        appendToken(plotToken);
    }

    /**
     * Any record stream that reaches this callback aborts formatting with IllegalStateException.
     */
    @Override
    public void beforeScriptReference(Token study, ActionKey key) {
        throw new IllegalStateException("Should we be here?");
    }

    /**
     * Sign and digits are appended separately. A null sign is skipped by appendToken.
     */
    @Override
    public void onInputDeclaration(Token variable, double initialValue, boolean isInteger, Token sign, Token digits) {
        super.onInputDeclaration(variable, initialValue, isInteger, sign, digits);
        appendToken(sign);
        appendToken(digits);
        rememberIdentifierCase(variable);
    }

    @Override
    public void onInputBoolean(Token variable, Token value, ActionKey key) {
        super.onInputBoolean(variable, value, key);
        rememberIdentifierCase(variable);
        appendToken(value);
    }

    @Override
    public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name) {
        super.onPredefinedConstInput(variable, type, dot, name);
        printPredefinedConst(type, dot, name);
        rememberIdentifierCase(variable);
    }

    @Override
    public void beforeInputEnum(Token variable, ActionKey key, Token defaultCase) {
        super.beforeInputEnum(variable, key, defaultCase);
        rememberIdentifierCase(variable);
    }

    @Override
    public void afterInputEnum(Token rfb, ActionKey key, Token variable) {
        super.afterInputEnum(rfb, key, variable);
        appendToken(rfb);
    }

    @Override
    public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
        super.onConstReference(clzz, dot, aConst, key);
        printPredefinedConst(clzz, dot, aConst);

    }

    /**
     * Three cases. A class.const key recorded from the script prints the script's spelling. A
     * constant known to the provider prints its family and name from the record. Anything else
     * prints both parts as variable names. Example: after variant Fast of enum Mode is recorded,
     * MODE.fast prints Mode.Fast.
     */
    private void printPredefinedConst(Token clzz, Token dot, Token aConst) {
        String constantImageByTokens = createConstantImageByTokens(clzz, aConst);
        // Requiring the key in localRecInputCases excludes the constructor's seeded entries, so
        // only names recorded from the script take this branch.
        if (originalCase.containsKey(constantImageByTokens) && localRecInputCases.containsKey(constantImageByTokens)) {
            appendVariableName(clzz);
            onSyntactic(dot);
            appendToken(aConst, originalCase.get(constantImageByTokens));
        } else if (hasPredefinedConstant(clzz, constantImageByTokens)) {
            processPredefinedConstant(clzz, dot, aConst);
        } else {
            //it is .RED enum in enum definition and we already have renamed value in all maps
            appendVariableName(clzz);
            onSyntactic(dot);
            appendVariableName(aConst);
        }
    }

    private boolean hasPredefinedConstant(Token clzz, String constantImage) {
        return constantProvider.getConstant(ErrorHolder.VOID, constantImage, clzz) != null;
    }

    /**
     * Built from raw token images. Example: tokens "color" and "red" give "color.red", which the
     * case-insensitive maps still match.
     */
    private static String createConstantImageByTokens(Token clzz, Token aConst) {
        return clzz.image + "." + aConst.image;
    }


    /**
     * Looks the constant up again and throws if it is absent. It is only reached after
     * hasPredefinedConstant found it, so the throw guards against inconsistent lookups.
     */
    private void processPredefinedConstant(Token clzz, Token dot, Token aConst) {
        String constantImage = createConstantImageByTokens(clzz, aConst);
        ConstantRecord constantRecord = constantProvider.getConstant(ErrorHolder.VOID, constantImage, clzz);
        if (constantRecord == null)
            throw new IllegalArgumentException("Can't find correct constant for given image: " + constantImage);
        appendToken(clzz, constantRecord.getFamily());
        onSyntactic(dot);
        appendToken(aConst, constantRecord.getNameWithoutFamily());
    }

    @Override
    public void beforeFolding(Token folding, ActionKey key) {
        super.beforeFolding(folding, key);
        appendTokenWithImageAsText(folding);
    }

    /**
     * A null token passes a null text through, and appendToken then returns without printing.
     */
    private void appendTokenWithImageAsText(Token token) {
        appendToken(token, token != null ? token.image.toLowerCase() : null);
    }

    /**
     * Produces "fold <index> <assign> " with spaces around the assignment token. The index
     * spelling is recorded so later uses print the same way.
     */
    @Override
    public void beforeFoldingFrom(Token folding, Token index, Token assign, ActionKey key) {
        super.beforeFoldingFrom(folding, index, assign, key);
        appendTrailingBlank(folding);
        appendToken(index);
        rememberIdentifierCase(index);
        appendLeadingBlank(assign);
        onKeyWord(assign);
    }

    /**
     * Keywords are printed lowercased from their own image, followed by a trailing blank where
     * needed.
     */
    private void onKeyWord(Token token) {
        onKeyWord(token, token != null ? token.image.toLowerCase() : null); //All key words are identifiers
    }

    @Override
    public void beforeFoldingTo(Token toToken, ActionKey key) {
        super.beforeFoldingTo(toToken, key);
        appendTokenWithImageAsText(toToken);
    }

    @Override
    public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
        super.beforeFoldingWhile(key, whileToken, index, accumulator);
        // Unlike the other folding keywords, the while token keeps its source image rather than
        // being lowercased.
        appendToken(whileToken, whileToken.image);
    }

    @Override
    public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile) {
        super.beforeFoldingExpression(key, doToken, index, accumulator, withWhile);
        appendTokenWithImageAsText(doToken);
    }

    @Override
    public void beforeFoldingAccumulatorInitialValue(Token accumulator, Token withToken, Token equals, ActionKey key) {
        super.beforeFoldingAccumulatorInitialValue(accumulator, withToken, equals, key);
        // Accumulators whose name starts with fake_folding_accum_ in any case are not printed, nor
        // is their with keyword. Only the equals token is written.
        if (!accumulator.image.toLowerCase().startsWith("fake_folding_accum_")) {
            onKeyWord(withToken);
            appendToken(accumulator);
            rememberIdentifierCase(accumulator);
        }
        appendTokenWithImageAsText(equals);
    }

    @Override
    public void beforeIfExpression(Token ifToken, ActionKey key) {
        super.beforeIfExpression(ifToken, key);
        onKeyWord(ifToken);
    }

    /**
     * The then and else tokens of an if expression are lowercased and surrounded by single spaces
     * where the neighbours lack spacing.
     */
    @Override
    public void afterIfExpressionThen(Token thenToken, ActionKey key) {
        super.afterIfExpressionThen(thenToken, key);
        printTokenWithBlanks(thenToken, thenToken.image.toLowerCase());
    }

    @Override
    public void afterIfExpressionElse(Token elseToken, ActionKey key) {
        super.afterIfExpressionElse(elseToken, key);
        printTokenWithBlanks(elseToken, elseToken.image.toLowerCase());
    }

    @Override
    public void betweenAfterSecondKeyword(Token t, ActionKey key) {
        super.betweenAfterSecondKeyword(t, key);
        onKeyWord(t);
    }

    @Override
    public void betweenAfterFirstKeyword(Token t, ActionKey key) {
        super.betweenAfterFirstKeyword(t, key);
        onKeyWord(t);
    }

    /**
     * Pending indentation is cancelled first, so comments and blanks before end of input are
     * copied as written, with no indent added after them.
     */
    @Override
    public void afterProcessing(Token eof) {
        super.afterProcessing(eof);
        shifter.shouldShift = false;
        printCommentOrEOL(eof);
    }

    /**
     * Prints blank, token, blank
     */
    private void printTokenWithBlanks(Token as, String token) {
        appendLeadingBlank(as);
        appendToken(as, token);
        appendTrailingBlank(as);
    }

    @Override
    public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
        super.beforeAssignment(varName, equals, isPartOfDeclaration, key);
        // In a declaration the name was already printed by the declaration callback, so only a
        // standalone assignment prints it here.
        if (!isPartOfDeclaration)
            appendVariableName(varName);
        doAssign(null, equals);
    }

    @Override
    public void beforeIfStatement(ActionKey key, Token tok, boolean isCached, ActionKey trueSectionKey, ActionKey falseSectionKey, ExpressionStateKey stateKey) {
        super.beforeIfStatement(key, tok, isCached, trueSectionKey, falseSectionKey, stateKey);
        onKeyWord(tok);
    }

    /**
     * The then token starts on its own line. The opening token gets a space and, if the source had
     * a line break before it, indentation. The depth is raised for the block body.
     */
    @Override
    public void afterIfStatementThen(ActionKey key, Token thenToken, Token to) {
        super.afterIfStatementThen(key, thenToken, to);
        if (thenToken != null) {
            printEOL(thenToken);
            appendToken(thenToken);
        }
        appendLeadingBlank(to);
        if (hasEOL(to)) {
            shifter.prepareShift(to);
        }
        appendToken(to);
        nested++;
        addEOL();
    }

    /**
     * Only records the request. The newline is written by addEolIfNeeded, so consecutive requests
     * produce a single break.
     */
    private void addEOL() {
        if (log.debugEnabled()) {
            log.debug("addEOL()");
        }
        needEOL = true;
    }

    private void addEolIfNeeded(Token t) {
        if (log.debugEnabled()) {
            log.debug("addEolIfNeeded [" + t + "] needEOL=" + needEOL);
        }
        if (needEOL) {
            printEOL(t);
            needEOL = false;
        }
    }

    /**
     * Comment actions leave needEOL set, so the break lands before the next real action rather
     * than between a comment and its code. The first token is found by sorting a copy of the
     * action's tokens; for INVALID records virtual tokens are left out. An empty list returns with
     * the flag still set.
     */
    @Override
    public void beforeAction(ActionRecord record, int index) {
        super.beforeAction(record, index);
        if (needEOL && record.getAction() != IContext.Action.COMMENT) {
            List<Token> tokens;
            if (record.getAction() == IContext.Action.INVALID) {
                tokens = new ArrayList<>();
                for (Token t : (List<Token>) record.getO()) {
                    if (!(t instanceof VirtualToken))
                        tokens.add(t);
                }
            } else {
                //All others should have tokens set
                tokens = new ArrayList<>(record.getTokens());
            }

            if (tokens.isEmpty())
                return; //No tokens decorated with this action? strange but not fatal
            Collections.sort(tokens, Context.TOKEN_COMPARATOR);

            Token first = tokens.get(0);
            addEolIfNeeded(first);
        }
    }

    /**
     * Depth drops before the closing token so it lines up with the if. The else token is always
     * printed as "else". An opening token after it raises the depth again. When the token after
     * else is of kind 29, no newline is deferred and what follows stays on the same line.
     */
    @Override
    public void afterIfStatementElse(ActionKey key, Token elseToken, Token to, Token from) {
        super.afterIfStatementElse(key, elseToken, to, from);
        nested--;
        appendToken(to);
        appendLeadingBlank(elseToken);
        if (hasEOL(elseToken)) {
            shifter.prepareShift(elseToken);
        }
        appendToken(elseToken, "else");
        if (from != null) {
            appendLeadingBlank(from);
            if (hasEOL(from)) {
                shifter.prepareShift(from);
            }
            appendToken(from);
            nested++;
        }
        if(elseToken.next != null && elseToken.next.getKind() == 29) return;
        addEOL();
    }

    /**
     * The depth is lowered only when a closing token exists, while a newline is always deferred.
     */
    @Override
    public void afterIfStatement(ActionKey key, Token tok) {
        super.afterIfStatement(key, tok);
        appendToken(tok);
        if (tok != null) nested--;
        addEOL();//can be hanging else
    }

    /**
     * Prints the lowercased input keyword, then the variable and a spaced assignment token.
     */
    @Override
    public void preInput(Token input, Token variable, Token as) {
        onKeyWord(input);
        doAssign(variable, as);
    }

    /**
     * The assignment token must be non-null since its image is read. The variable is optional and
     * is printed only when given.
     */
    private void doAssign(Token variable, Token as) {
        if (variable != null)
            appendToken(variable);
        printTokenWithBlanks(as, as.image);
    }

    @Override
    public void addAfterUnary(IContext.Unary unary, Token isToken,
            Token booleanToken, ActionKey key) {
        super.addAfterUnary(unary, isToken, booleanToken, key);
        if (isToken != null)
            onKeyWord(isToken);
        if (booleanToken != null)
            appendTokenWithImageAsText(booleanToken);
    }

    /**
     * Unparsed tokens are copied in source text, skipping virtual tokens marked to be ignored and
     * any token already written, for example by preOperation. When the last copied token is of
     * kind 75, a newline is deferred.
     */
    @Override
    public void onInvalid(List<Token> invalid) {
        super.onInvalid(invalid);
        Token lastToken = null;
        if (log.debugEnabled())
            log.debug("onInvalid [" + invalid +"]");
        for (Token token : invalid) {
            if (token instanceof VirtualToken && ((VirtualToken) token).isIgnoreInCodeFormatting()) continue;
            if(alreadyAppended.contains(token)) continue;
            appendToken(token);
            lastToken = token;
        }
        if (lastToken != null && lastToken.getKind() == 75)
            addEOL();
    }

    protected void printCommentOrEOL(Token t) {
        printCommentOrEOLForSpecialToken(t.specialToken);
    }

    /**
     * Special tokens chain backwards through specialToken. The first loop finds the oldest one;
     * the second prints forward through next in source order. Kind-1 comments are always printed
     * from the original text. Kind-3 blanks are dropped while indentation is pending, unless a
     * comment follows later in the chain. Kinds 2 and 3 otherwise go through printBlanks, and
     * other kinds are ignored.
     */
    private void printCommentOrEOLForSpecialToken(Token tmp_t) {
        while (tmp_t != null && tmp_t.specialToken != null) {
            tmp_t = tmp_t.specialToken;
        }
        while (tmp_t != null) {
            switch (tmp_t.getKind()) {
                case 1: // single line comment
                    String originalText = helper.getOriginalText(tmp_t);
                    if (log.debugEnabled())
                        log.debug("SINGLE_LINE_COMMENT [" + originalText + "]");
                    code.append(originalText);
                    break;
                case 3: // blanks
                    if (shifter.shouldShift && !haveCommentInLinkedList(tmp_t.next)) {
                        if (log.debugEnabled())
                            log.debug("skipping blanks because of shifting");
                        break;
                    }
                // Kind-3 blanks that were not skipped fall through into this case on purpose.
                case 2: {
                    shifter.printBlanks(tmp_t);
                    break;
                }
            }
            tmp_t = tmp_t.next;
        }
        // Runs even when the token has no special tokens, so indentation is still applied. It
        // comes after the copied specials so it follows any copied line break.
        shifter.printShiftingBlanksIfNecessary();
    }

    /**
     * Counts kind-2 tokens along the backward chain, starting with the given token itself.
     */
    private static int getEOLsAmountInLinkedList(Token token) {
        int amount = 0;
        while (token != null) {
            if (token.getKind() == 2)
                amount++;
            token = token.specialToken;
        }
        return amount;
    }

    /**
     * Searches forward through next only, so comments earlier in the chain are not seen.
     */
    private static boolean haveCommentInLinkedList(Token token) {
        while (token != null) {
            if (token.getKind() == 1) {
                if (log.debugEnabled())
                    log.debug("with SINGLE_LINE_COMMENT [" + token + "]");
                return true;
            }
            token = token.next;
        }
        return false;
    }

    @Override
    public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) {
        super.beforeUnary(token, unary, key);
        if (token != null)
            onSyntactic(token);
    }

    /**
     * Uses the source text from LinesHelper, so the written case is preserved even when token
     * images were lowercased.
     */
    protected void appendToken(Token t) {
        if (t == null || t instanceof VirtualToken) return;
        String original = getOriginal(t);
        appendToken(t, original);
    }

    /**
     * Special tokens are printed before the offset moves, because printBlanks and hasEOL compare
     * them against the previous token's end. The token is then marked as appended and the offset
     * set to its end.
     */
    protected void appendToken(Token t, String tokenText, Token specialToken) {
        if (t == null || t instanceof VirtualToken) return;
        if (log.debugEnabled())
            log.debug("appendToken [" + tokenText + "]");
        printCommentOrEOLForSpecialToken(specialToken);
        alreadyAppended.add(t);
        code.append(tokenText);
        setLastAppendedToken(t);
    }

    protected void appendToken(Token t, String tokenText) {
        appendToken(t, tokenText, t != null ? t.specialToken : null);
    }

    public String getOriginal(Token variable) {
        return helper.getOriginalText(variable);
    }

    @Override
    public void onEnumVariant(Token lfb, Token comma, Token caseName, Token variable, ActionKey key) {
        super.onEnumVariant(lfb, comma, caseName, variable, key);
        // Prints the opening brace or comma that precedes the variant, with a space after a comma,
        // then the variant name. Null tokens are skipped.
        appendToken(lfb);
        appendToken(comma);
        if (comma != null)
            appendLeadingBlank(caseName);
        appendToken(caseName);
        rememberOriginalEnumValueCase(variable, caseName);
    }

    @Override
    public void onEnumDefault(Token lfb, Token comma, Token keyword, Token caseName, Token variable, ActionKey key) {
        super.onEnumDefault(lfb, comma, keyword, caseName, variable, key);
        appendToken(lfb);
        appendToken(comma);
        if (comma != null)
            appendLeadingBlank(keyword);
        appendTokenWithImageAsText(keyword);
        appendLeadingBlank(caseName);
        appendToken(caseName);
        rememberOriginalEnumValueCase(variable, caseName);
    }

    /**
     * Records the variant under EnumName.Case and also under its quoted or unquoted form, when the
     * name has no blank. Example: Mode with "Slow" stores Mode."Slow" -> "Slow" in quotes and
     * Mode.Slow -> Slow. Mode with Fast stores Mode.Fast and Mode."Fast" -> "Fast" in quotes.
     * Names with blanks get only the first key.
     */
    private void rememberOriginalEnumValueCase(Token variable, Token caseName) {
        String variableInOriginalCase = originalCase.get(variable.image);
        String caseOriginalCase = getOriginal(caseName);
        String correctName = variableInOriginalCase + "." + caseOriginalCase;
        originalCase.put(correctName, caseOriginalCase);
        localRecInputCases.put(correctName, caseOriginalCase);//We need remember enum value outside of onInputString

        //we used such syntax - > EnumName. "name with space" but it could be a typo
        // but there is no way to get the original text from LinesHelper because you can convert
        // EnumName."NaMe" to EnumName."nAmE" and we can't be sure user wanted what we see
        if (caseOriginalCase.length() > 1 && IdentifierUtils.isQuote(caseOriginalCase.charAt(0))
                && IdentifierUtils.isQuote(caseOriginalCase.charAt(caseOriginalCase.length() - 1))
                && !caseOriginalCase.contains(BLANK)) {
            String caseWithoutQuotes = caseOriginalCase.substring(1, caseOriginalCase.length() - 1);
            String key = variableInOriginalCase + "." + caseWithoutQuotes;
            originalCase.put(key, caseWithoutQuotes);
            localRecInputCases.put(key, caseWithoutQuotes);
        } else if (!caseOriginalCase.contains(BLANK)){
            String quotedIdent = variableInOriginalCase + ".\"" + caseOriginalCase + "\"";
            String quotedName = "\"" + caseOriginalCase + "\"";
            originalCase.put(quotedIdent, quotedName);
            localRecInputCases.put(quotedIdent, quotedName);
        }
    }

    /**
     * The value prints with the recorded enum spelling when variable.value is known. The colon is
     * lowercased and defers a newline. The depth is raised here and lowered in afterCase.
     */
    @Override
    public void beforeCase(ActionKey key, Token keyword, Token value, Token variable, Token colon) {
        super.beforeCase(key, keyword, value, variable, colon);
        appendSwitchCaseOrDefault(keyword);
        appendTrailingBlank(keyword);
        appendLeadingBlank(value);

        String image = createConstantImageByTokens(variable, value);
        String original = originalCase.get(image);// In switches you can write case Button.plot:
        if (original != null)
            appendToken(value, original);
        else
            appendToken(value);

        if (colon != null) {
            appendTokenWithImageAsText(colon);
            addEOL();
        }
        nested++;
    }

    /**
     * Takes last token from amount of EOL ignoring all other EOLs,
     * otherwise previous case could be merged with current.
     * That token will be used as current token's previous token, it means
     * that after switch we will have a lot of new lines but switch will be prettier
     */
    private void appendSwitchCaseOrDefault(Token keyword) {
        // When kind-2 tokens exist anywhere in the chain, a trimmed copy is printed instead,
        // leaving the parser's tokens unchanged.
        int amountOfEols = getEOLsAmountInLinkedList(keyword);
        Token newSpecial = keyword.specialToken;
        if (amountOfEols > 0) {
            newSpecial = makeCopyAndRemoveLeadingNewLines(keyword.specialToken);
        }

        appendToken(keyword, keyword.image, newSpecial);
    }

    /**
     * Unrolls the copied chain nearest-first, then drops the run of kind-2 tokens at the oldest
     * end. Example: source order EOL, EOL, comment, EOL, blanks becomes comment, EOL, blanks. A
     * chain made only of kind-2 tokens yields null.
     */
    private static Token makeCopyAndRemoveLeadingNewLines(Token special) {
        if (special == null) return null;
        Token clone = makeDeepCopyForSpecialToken(special);
        int deepOfSpecialTokens = getTokenSpecialDepth(clone);
        Token[] unrolled = new Token[deepOfSpecialTokens];
        Token tmp = clone;
        int i = 0;
        while (tmp != null) {
            unrolled[i] = tmp;
            tmp = tmp.specialToken;
            i++;
        }
        int indexOfFirstNotInRemovedSet = unrolled.length - 1;
        while (indexOfFirstNotInRemovedSet >= 0 && unrolled[indexOfFirstNotInRemovedSet].getKind() == 2) {
            indexOfFirstNotInRemovedSet--;
        }

        if (indexOfFirstNotInRemovedSet < 0) return null;
        unrolled[indexOfFirstNotInRemovedSet].specialToken = null;
        return unrolled[0];
    }


    private static int getTokenSpecialDepth(Token root) {
        int deep = 0;
        while (root != null) {
            deep++;
            root = root.specialToken;
        }
        return deep;
    }

    /**
     * Recursive copy whose depth equals the chain length. It restores each next link on the copy,
     * so the forward walk in printCommentOrEOLForSpecialToken works on it.
     */
    private static Token makeDeepCopyForSpecialToken(Token token) {
        if (token == null) return null;
        Token newT = new Token(token.getKind(), token.image, token.getBeginColumn(), token.getEndColumn(), token.getBeginLine(), token.getEndLine());
        newT.specialToken = makeDeepCopyForSpecialToken(token.specialToken);
        if (newT.specialToken != null) {
            newT.specialToken.next = newT;
        }
        return newT;
    }

    @Override
    public void afterCase(ActionKey key) {
        super.afterCase(key);
        // The newline is deferred before the depth drops. Indentation is computed only when the
        // next action prints it, so the next case starts at the outer depth.
        addEOL();//because we add nested in beforeCase
        nested--;
    }

    @Override
    public void beforeDefault(ActionKey key, Token keyword, Token colon, Token variable) {
        super.beforeDefault(key, keyword, colon, variable);
        appendSwitchCaseOrDefault(keyword);
        if (colon != null) {
            appendTokenWithImageAsText(colon);
            addEOL();
        }
        nested++;
    }

    @Override
    public void afterDefault(ActionKey key) {
        super.afterDefault(key);
        addEOL();//because we add nested in beforeDefault
        nested--;
    }


    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token variable, ActionKey variableKey) {
        super.beforeSwitch(key, keyword, syntactic, variable, variableKey);
        // The keyword is always printed as "switch", followed by a space, the syntactic token
        // (lowercased) and the switch variable.
        appendToken(keyword, "switch");
        appendLeadingBlank(syntactic);
        onSyntactic(syntactic);
        appendVariableName(variable);
    }

    @Override
    public void afterSwitch(ActionKey key, Token syntactic) {
        super.afterSwitch(key, syntactic);
        onSyntactic(syntactic);
        addEOL();
    }

    @Override
    public void afterSwitchArg(ActionKey key, Token right_b, Token left_fb) {
        super.afterSwitchArg(key, right_b, left_fb);
        appendToken(right_b);
        appendToken(left_fb);
        addEOL();
    }

    @Override
    public void beforeEnum(Token rec, Token identifier, Token assign, ActionKey key) {
        super.beforeEnum(rec, identifier, assign, key);
        doAssign(null, assign);//enum NameOfEnum = {...}
    }

    /**
     * TreeMap.put keeps the first key but replaces the value, so the latest declared spelling
     * wins. Example: declaring myVal makes a later MYVAL print as myVal.
     */
    private void rememberIdentifierCase(Token varName) {
        String original = getOriginal(varName);
        if (original != null) {
            originalCase.put(original, original);
            localRecInputCases.put(original, original);
        }
    }

    /**
     * A known name prints its recorded spelling and moves the offset, but it is not added to
     * alreadyAppended. An unknown name falls back to source text.
     */
    private void appendVariableName(Token variableToken) {
        String originalCase = this.originalCase.get(variableToken.image);
        if (originalCase != null) {
            printCommentOrEOL(variableToken);
            code.append(originalCase);
            setLastAppendedToken(variableToken);
        } else {
            appendToken(variableToken);
        }
    }

    /**
     * The parser sees lowercased text while LinesHelper keeps the original, and the two are
     * matched by token position.
     */
    public static String format(LanguageStrategy languageStrategy, String text,
            ScriptCollection scriptCollection) {
        IParsingResult plainContext = CompileUtils.plainParse(text
                .toLowerCase());
        CodeFormatter context = new CodeFormatter(text, languageStrategy,
                scriptCollection);
        Context.processRecords(context, plainContext.getList());
        return context.getFormattedCode();
    }

    /**
     * oldText must be the text the records' token positions refer to, since every source-text
     * lookup goes through it.
     */
    public static String format(LanguageStrategy languageStrategy,
            String oldText, ListActionRecord codeToFormat,
            ScriptCollection scriptCollection) {
        CodeFormatter context = new CodeFormatter(oldText, languageStrategy, scriptCollection);
        Context.processRecords(context, codeToFormat);
        return context.getFormattedCode();
    }

    /**
     * Marks the end of the last written token. From here on, special tokens ending at or before it
     * are treated as already printed.
     */
    protected void setLastAppendedToken(Token end) {
        offsetParsingEndColumn = end.getEndColumn();
        offsetParsingEndLine = end.getEndLine();
    }
}
