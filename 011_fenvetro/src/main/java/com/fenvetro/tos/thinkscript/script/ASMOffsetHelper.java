/*
 * Emits, into a generated method, the "use" and "release" calls for each offset type of a function
 * call, at the records where that call's offset parameters begin and end. Callers first register
 * start and end positions through registerStart and registerEnd, keyed by record index. Later,
 * process is called once per record index. For every OffsetType, one ASMOffset keeps its own start
 * and end maps and emits calls on pastOffsetLogc into pastReq.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMStaticReferenceImpl;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.util.IntHashMap;

public class ASMOffsetHelper {
    /**
     * Holds one ASMOffset per OffsetType, stored at the type's ordinal.
     */
    private final ASMOffset[] offsets;

    public ASMOffsetHelper() {
        OffsetType[] types = OffsetType.values();
        offsets = new ASMOffset[types.length];
        for (OffsetType type : types)
            offsets[type.ordinal()] = new ASMOffset(type);
    }

    public void process(int i, ASMFieldReference pastOffsetLogc, ASMMethod pastReq) {
        for (ASMOffset offset : offsets)
            offset.process(i, pastOffsetLogc, pastReq);
    }

    /**
     * For each type, asks the type's helper which parameter position of function ends that offset.
     * Only types whose end position equals index record fi at record pr, so one parameter can
     * close several types at once.
     */
    public void registerEnd(FunctionImpl function, int pr, int index, FunctionCallState fi) {
        for (ASMOffset offset : offsets)
            if (offset.type.getOffsetFuncHelper(function).getEndParameterOffset() == index)
                offset.registerEnd(pr, fi);
    }

    /**
     * Mirrors registerEnd, but matches on the type's begin parameter position and fills the start
     * map.
     */
    public void registerStart(FunctionImpl function, int pr, int index, FunctionCallState fi) {
        for (ASMOffset offset : offsets)
            if (offset.type.getOffsetFuncHelper(function).getBeginParameterOffset() == index)
                offset.registerStart(pr, fi);
    }

    private static class ASMOffset {

        /**
         * Both maps are keyed by record index and read by process for that same index.
         */
        private final IntHashMap<FunctionCallState> startIndex = new IntHashMap<FunctionCallState>();
        private final IntHashMap<FunctionCallState> endIndex = new IntHashMap<FunctionCallState>();
        private final OffsetType type;

        private ASMOffset(OffsetType type) {
            this.type = type;
        }

        /**
         * A call state with no past value for this type emits nothing, not even its offset field.
         */
        public void process(int i, ASMFieldReference pastOffsetLogc, ASMMethod pastReq) {
            FunctionCallState e = startIndex.get(i);
            if (e != null) {
                ASMsomething past = type.getOffsetValue(e);
                if (past != null) {
                    ASMFieldReference offset = e.getOffset();
                    // At a start, the offset field is used before the past value. At an end, it is
                    // released after the past value, so the pair nests.
                    if (offset != null && type.isIndexable())
                        putPa(ASMPastOffsetHelper.MN_USE, offset, pastOffsetLogc, pastReq);
                    putPa(ASMPastOffsetHelper.MN_USE, past, pastOffsetLogc, pastReq);
                }
            }
            e = endIndex.get(i);
            if (e != null) {
                ASMsomething past = type.getOffsetValue(e);
                if (past != null) {
                    putPa(ASMPastOffsetHelper.MN_RELEASE, past, pastOffsetLogc, pastReq);
                    ASMFieldReference offset = e.getOffset();
                    if (offset != null && type.isIndexable())
                        putPa(ASMPastOffsetHelper.MN_RELEASE, offset, pastOffsetLogc, pastReq);
                }
            }
        }

        public void registerStart(int recordIndex, FunctionCallState fi) {
            startIndex.put(recordIndex, fi);
        }

        public void registerEnd(int recordIndex, FunctionCallState fi) {
            endIndex.put(recordIndex, fi);
        }

        /**
         * Appends to pastReq a call of m on pastOffsetLogc with two arguments: this ASMOffset's
         * type as a static reference, then fieldReference as an int. A null fieldReference emits
         * nothing.
         */
        public void putPa(String m, ASMsomething fieldReference, ASMFieldReference pastOffsetLogc,
                          ASMMethod pastReq) {
            if (fieldReference == null)
                return;
            ASMInvokeVirtual.getInvokeVirtual(pastOffsetLogc, m,
                    new ASMsomething[] {new ASMStaticReferenceImpl(type), fieldReference}, OffsetType.class, int.class).put(pastReq);
        }

        @Override
        public String toString() {
            return "ASMOffset{" +
                    "type=" + type +
                    ", startIndex=" + startIndex +
                    ", endIndex=" + endIndex +
                    '}';
        }

    }
}
