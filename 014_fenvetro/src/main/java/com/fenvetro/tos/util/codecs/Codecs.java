/*
 * Collects one shared instance each of four data codecs as public static constants, on top of what
 * it inherits from SimpleCodecs; the private constructor means the class itself is never
 * instantiated from outside.
 */
package com.fenvetro.tos.util.codecs;

import com.fenvetro.tos.util.codecs.impl.ConferenceCallDataCodec;
import com.fenvetro.tos.util.codecs.impl.DividendDataCodec;
import com.fenvetro.tos.util.codecs.impl.EarningsDataCodec;
import com.fenvetro.tos.util.codecs.impl.SplitDataCodec;

public class Codecs extends SimpleCodecs {

    public static final DividendDataCodec DIVIDEND_DATA_CODEC = new DividendDataCodec();
    public static final EarningsDataCodec EARNINGS_DATA_CODEC = new EarningsDataCodec();
    public static final SplitDataCodec SPLIT_DATA_CODEC = new SplitDataCodec();
    public static final ConferenceCallDataCodec CONFERENCE_CALL_DATA_CODEC = new ConferenceCallDataCodec();

    private Codecs() {
    }
}
