/*
 * Reorders script action records so that a function call's indexer records come right after the
 * call's first record instead of after the whole call. It also reports an error for indexers on
 * functions that do not allow them. transform runs the inherited process over the list, and the
 * parser callbacks push one StackIndexer per call onto a stack and step it through its states.
 * afterAction hands each record to the innermost open call, which buffers it. When the call's
 * indexer closes, the call flushes into its parent's current buffer, or into the output for the
 * outermost call, and is popped.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.exceptions.InvalidFunctionContextException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.LinkedListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Stack;

public class FunctionIndexer extends ThinkScriptTransformer {
    /**
     * The first two messages are format strings filled with the function token's image, while
     * CAN_NOT_BE_USED has no placeholder and is used as is.
     */
    private static final String IS_NOT_DYNAMIC = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.FunctionIndexer.IsNotDynamic", "Function `%s` is not dynamic, indexer is senseless...");
    private static final String NOT_NEED_CURRENTBAR = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.FunctionIndexer.NotNeedCurrentbar", "Function `%s` is dynamic but does not need currentbar as first parameter...");
    private static final String CAN_NOT_BE_USED = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.FunctionIndexer.CanNotBeUsed", " can't be used with indexer.");

    private static final Logging log = Logging.getLogging(FunctionIndexer.class);

    static {
        // Debug output is switched off here, so the log lines guarded by debugEnabled stay silent
        // unless this setting changes.
        log.configureDebugEnabled(false);
    }

    private final LanguageStrategy languageStrategy;


    private FunctionIndexer(ListScriptingException errors, ListActionRecord source, LanguageStrategy languageStrategy) {
        super(errors, source);
        this.languageStrategy = languageStrategy;
    }


    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        // the outermost call writes straight into the output, nested calls into their parent
        RecordWriter recordWriter = functions.isEmpty() ? new RecordWriter() {
            @Override
            public void write(ActionRecord rec) {
                insertActionRecord(rec);
            }
        } : functions.peek();
        // The new indexer keeps the chosen writer, so the records of a nested call end up in
        // whichever buffer its parent is filling at that moment.
        functions.push(new StackIndexer(recordWriter, this, functionNameToken));
        functions.peek().beforeFunctionCall();
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        // With no open call, the record passes straight to the output; otherwise the innermost
        // call decides its next state.
        if (!functions.isEmpty()) {
            functions.peek().afterFunctionCall();
        } else {
            copy();
        }
    }

    @Override
    public void beforeFunctionIndexer(Token identifier, ActionKey key) {
        functions.peek().beforeFunctionIndexer();
    }

    @Override
    public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
        StackIndexer peek = functions.peek();
        if( peek == null ) return;
        peek.afterFunctionIndexer();
    }

    @Override
    public void afterAction(ActionRecord record) {
        // The current index only labels the exception for an unexpected state; a true result means
        // the call has flushed all its records and can leave the stack.
        if (!functions.isEmpty() && functions.peek().afterAction(record, getCurrentIndex())) {
            if (log.debugEnabled()) {
                log.info("Finishing at " + record);
            }
            functions.pop();
        }
    }

    /**
     * Holds one entry per function call that is still open, with the innermost call on top.
     */
    private final Stack<StackIndexer> functions = new Stack<>();

    @Override
    protected void copy() {
        // While a call is open, its records reach the output only through its StackIndexer, so
        // copying them here as well would emit them twice.
        if (functions.isEmpty()) {
            super.copy();
        }
    }

    public static ListActionRecord transform(
            ListScriptingException errors,
            LanguageStrategy languageStrategy,
            ListActionRecord lst) {
            // A new transformer is built for each list, because the stack and the buffers keep
            // state across one pass.
            FunctionIndexer processor = new FunctionIndexer(errors, lst, languageStrategy);
        return processor.process();
    }

    private interface RecordWriter {
        void write(ActionRecord rec);
    }

    private enum State {
        INITIAL, FUNCTION_BEGIN, FUNCTION_END, INDEXER_BEGIN, INDEXER_END, AFTER_FUNCTION_END, AFTER_FUNCTION_INDEXER
    }

    /**
     * Buffers one call. functionBody keeps the call's records in order, and indexerBody keeps its
     * indexer records. For a body of B0, A1, A2, C and an indexer of I1, IC, the output order is
     * B0, I1, IC, A1, A2, C.
     */
    private class StackIndexer implements RecordWriter {
        private State state = State.INITIAL;
        private final LinkedListActionRecord functionBody = new LinkedListActionRecord();
        private final ListActionRecord indexerBody = new ArrayListActionRecord();
        private final ErrorHolder errorHolder;
        private final RecordWriter recordWriter;
        private final Token functionName;
        /**
         * Set only in the two BEGIN states, so records written by nested calls join the buffer of
         * the phase this call is in.
         */
        private ListActionRecord writerList;
        /**
         * Set when the indexer starts while the body holds a single record. In that case the
         * indexer records stay in functionBody and come out in their original order.
         */
        private boolean endAtAfterFunctionCall;

        private StackIndexer(RecordWriter recordWriter, ErrorHolder errorHolder, Token functionName) {
            this.recordWriter = recordWriter;
            this.functionName = functionName;
            this.errorHolder = errorHolder;
            this.endAtAfterFunctionCall = false;
        }

        public void beforeFunctionCall() {
            setState(State.FUNCTION_BEGIN);
        }

        public void afterFunctionCall() {
            if (endAtAfterFunctionCall) {
                setState(State.INDEXER_END);
            } else {
                setState(State.FUNCTION_END);
            }
        }

        public void beforeFunctionIndexer() {
            // Exactly one buffered record means the indexer opens right after the call's first
            // record, so it is kept inline instead of being moved.
            if (functionBody.size() == 1) {
                endAtAfterFunctionCall = true;
            } else {
                setState(State.INDEXER_BEGIN);
            }
        }

        public void afterFunctionIndexer() {
            if (!endAtAfterFunctionCall) {
                // Covers an indexer that opened inline while this flag was still false, so that
                // the inline case ends at afterFunctionCall.
                if (functionBody.size() == 1) {
                    endAtAfterFunctionCall = true;
                } else {
                    setState(State.INDEXER_END);
                }
            }
        }

        /**
         * Every record a call's states do not expect, including the AFTER states, hits the default
         * case and throws.
         */
        public boolean afterAction(ActionRecord record, int currentIndex) {
            boolean allDone = false;
            switch (state) {
                case FUNCTION_BEGIN:
                    functionBody.add(record);
                    writerList = functionBody;
                    break;
                case FUNCTION_END:
                    functionBody.add(record);
                    setState(State.AFTER_FUNCTION_END);
                    break;
                case INDEXER_BEGIN:
                    indexerBody.add(record);
                    writerList = indexerBody;
                    break;
                case INDEXER_END:
                    // Inline case: the closing record joins the body, and the whole body is
                    // written in order, which ends this call.
                    if (endAtAfterFunctionCall) {
                        functionBody.add(record);
                        while (!functionBody.isEmpty()) {
                            recordWriter.write(functionBody.poll());
                        }
                        allDone = true;
                    } else {
                        indexerBody.add(record);
                        setState(State.AFTER_FUNCTION_INDEXER);
                        // The first body record goes out first, then the checked indexer records,
                        // then the rest of the body. The call counts as finished only when the
                        // body was non-empty.
                        if (!functionBody.isEmpty()) {
                            recordWriter.write(functionBody.poll());

                            // The checked list is either the indexer as buffered or a single
                            // replacement record marked as failed.
                            for (ActionRecord rec : checkForErrors(indexerBody, errorHolder, languageStrategy)) {
                                recordWriter.write(rec);
                            }

                            while (!functionBody.isEmpty()) {
                                recordWriter.write(functionBody.poll());
                            }
                            allDone = true;
                        }
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected " + state + " for " + functionName + "@" + currentIndex);
            }
            return allDone;
        }

        private void setState(State state) {
            if (log.debugEnabled()) {
                log.info(functions.size() + ": " + functionName + " setState " + state + "@" + getCurrentIndex());
            }
            this.state = state;
        }

        /**
         * Called by nested calls, which use this indexer as their writer.
         */
        @Override
        public void write(ActionRecord rec) {
            writerList.add(rec);
        }

        // on a disallowed indexer, reports the error and replaces the indexer with its closing record marked as failed
        private ListActionRecord checkForErrors(ListActionRecord indexerBody, ErrorHolder errorHolder, LanguageStrategy languageStrategy) {
            // An empty indexer writes nothing between the first body record and the rest.
            if (indexerBody.isEmpty()) {
                return ListActionRecord.EMPTY;
            }

            ActionRecord closeIndexerRecord = indexerBody.getLast();
            // Only a closing record whose value is null or true is checked; an explicit false
            // skips the check.
            if (closeIndexerRecord.getO() == null || (Boolean) closeIndexerRecord.getO()) {
                Token func = closeIndexerRecord.getToken();
                // With no function record for the token, the indexer passes through unchanged.
                FunctionImpl fr = languageStrategy.getFunctionProvider().getFunctionRecord(errorHolder, func);
                if (fr != null) {
                    if (!fr.isIndexerAllowed()) {
                        String message;
                        // An indexer-enabled function that is still disallowed gets the more
                        // specific message: not dynamic, or dynamic but without current bar as its
                        // first parameter.
                        if (fr.isIndexerEnabled()) {
                            if (!fr.isDynamic()) {
                                message = String.format(IS_NOT_DYNAMIC, func.image);
                            } else {
                                message = String.format(NOT_NEED_CURRENTBAR, func.image);
                            }
                        } else {
                            message = CAN_NOT_BE_USED;
                        }

                        InvalidFunctionContextException e = new InvalidFunctionContextException(message);
                        errorHolder.putError(e, func);
                        ListActionRecord result = new ArrayListActionRecord();
                        // The replacement copies action, key and token from the closing record,
                        // with false as its last value, so a later check of this record would skip
                        // it.
                        result.add(new ActionRecord(closeIndexerRecord.getAction(), closeIndexerRecord.getKey(), closeIndexerRecord.getToken(), null, null, Boolean.FALSE));
                        return result;
                    }
                }
            }
            return indexerBody;
        }
    }
}
