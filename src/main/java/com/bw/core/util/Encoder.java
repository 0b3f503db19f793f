package com.bw.core.util;

import org.apache.commons.codec.EncoderException;

/**
 * 
 *         <p>
 *         Encoder is a common interface for encoders.
 *         </p>
 */
public interface Encoder {

	/**
	 * Encodes an "Object" and returns the encoded content as an Object. The
	 * Objects could be anything from a byte array or a String to anything
	 * defined by various codecs.
	 * <p>
	 * Note that a "final" implementation of this interface will probably have
	 * to convert the incoming Object to a certain type such as String or a
	 * byte[] etc and may need to catch ClassCastException's and return a
	 * meaningful error EncoderException to apps using that codec.
	 * </p>
	 * 
	 * @param pObject
	 *            Object to encode
	 * @return An "encoded" Object
	 * @throws EncoderException
	 *             An encoder exception is thrown if the encoder experiences a
	 *             failure condition during the encoding process.
	 */
	Object encode(Object pObject) throws EncoderException;

}
