package com.calvadex.util.codec;

import org.apache.commons.codec.DecoderException;

/**
 * Provides the highest level of abstraction for Decoders.
 * 
 * This is the sister interface of {@link Encoder}. Allows a user to pass a generic Object
 * to any Decoder implementation in the codec package.
 *
 */
public interface Decoder {

    /**
     * Decodes an "encoded" Object and returns a "decoded" Object.
     * 
     * @param source
     *            the object to decode
     * @return a 'decoded" object
     * @throws DecoderException
     *             A decoder exception is thrown if a Decoder encounters a failure condition during the decode process.
     */
    Object decode(Object source) throws DecoderException;
}
