package com.bw.core.util;

import org.apache.commons.codec.DecoderException;

/**
 *         <p>
 *         BinaryDecoder is an interface for decoders that deal with binary data
 *         specifically.
 *         </p>
 */
public interface BinaryDecoder extends Decoder {

	/**
	 * Decodes an "encoded" array of bytes back to its original (decoded) form.
	 * 
	 * @param pArray
	 *            a array of bytes representing the encoded data
	 * @return byte[] a array of bytes representing the decoded data
	 * @throws DecoderException
	 *             A decoder exception is thrown if decoding goes wrong.
	 */
	byte[] decode(byte[] pArray) throws DecoderException;

}
