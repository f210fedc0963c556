package com.fenvetro.media.data;

/**
 * A packet of a media stream that carries a notice about the stream rather than its sound or
 * pictures.
 */
public abstract class DataPacket {
}
