/*
 * Adapts a marshalled-object field so PersonalizedNewsDigest values convert to and from strings
 * through the shared digest codec.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.io.Marshalled;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.tos.chartdata.PersonalizedNewsDigest;
import com.fenvetro.tos.util.codecs.impl.PersonalizedNewsDigestCodec;

public class PersonalizedNewsDigestField extends MarshalledObjField {

    public PersonalizedNewsDigestField(int index, String name) {
        super(index, name);
    }

    @Override
    public String toString(Object object) {
        // Unwraps first so the type check sees the contained object; anything that is not a digest
        // falls back to the superclass text.
        Object obj = Marshalled.unwrap(object);
        if (obj instanceof PersonalizedNewsDigest) {
            return PersonalizedNewsDigestCodec.PERSONALIZED_NEWS_DIGEST_CODEC.encode(((PersonalizedNewsDigest) obj));
        } else {
            return super.toString(object);
        }
    }

    @Override
    public Object parseString(String str) {
        // A null string maps to null without calling the codec.
        return str == null ? null : PersonalizedNewsDigestCodec.PERSONALIZED_NEWS_DIGEST_CODEC.decode(str);
    }
}
