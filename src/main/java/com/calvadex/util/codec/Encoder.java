package com.calvadex.util.codec;

import org.apache.commons.codec.EncoderException;

/**
 * Provides the highest level of abstraction for Encoders.
 * 
 * This is the sister interface of {@link Decoder}. Allows a user to pass a generic Object
 * to any Encoder implementation in the codec package.
 *
 */
public interface Encoder {

    /**
     * Encodes an "Object" and returns the encoded content as an Object.
     * 
     * @param source
     *            An object to encode
     * @return An "encoded" Object
     * @throws EncoderException
     *             An encoder exception is thrown if the encoder experiences a failure condition
     *             during the encoding process.
     */
    Object encode(Object source) throws EncoderException;
    
}
