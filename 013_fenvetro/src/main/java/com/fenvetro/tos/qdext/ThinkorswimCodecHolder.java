package com.fenvetro.tos.qdext;

import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.qd.kit.PentaCodec;

/**
 * Contains a static instance of Thinkorswim codec.
 */
public class ThinkorswimCodecHolder {

    /**
     * One shared codec for the whole process; the holder itself is never instantiated.
     */
    public static final SymbolCodec CODEC = new PentaCodec();

    private ThinkorswimCodecHolder() {} // do not create
}
