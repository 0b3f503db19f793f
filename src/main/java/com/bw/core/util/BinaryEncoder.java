package com.bw.core.util;

import org.apache.commons.codec.EncoderException;

/**
 * <p>
 * BinaryEncoder is an interface for encoders that deal with binary data
 * specifically.
 * </p>
 */
public interface BinaryEncoder extends Encoder {

	/**
	 * Encodes an array of bytes.
	 * 
	 * @param pArray
	 *            a byte array to encode
	 * @return byte[] a encoded array of bytes.
	 * @throws EncoderException
	 *             an encoder exception is thrown if the encoding goes wrong.
	 */
	byte[] encode(byte[] pArray) throws EncoderException;

}
