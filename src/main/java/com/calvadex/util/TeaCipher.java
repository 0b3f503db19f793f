/*
 * encrypt pads the input to whole 8-byte blocks and chains them through flushBlock, each block
 * going through encryptBlock; decrypt walks the chain back through decryptNextBlock and
 * decryptBlockAt, strips the padding and checks the trailing zeros. Both work through shared
 * instance fields (key, current and previous block, read and write positions), so one instance
 * must not run two operations at once. The key must hold at least 16 bytes, read as four
 * big-endian 32-bit words. setNoRandom replaces the random padding with a fixed value so equal
 * input and key give equal output.
 */
package com.calvadex.util;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * Encrypts and decrypts byte arrays in chained 8-byte blocks using a
 * 16-round TEA-style block cipher with random padding.
 */
public class TeaCipher {

private byte[] key;
private boolean noRandom;
/**
 * The block being filled before encryption.
 */
private byte[] plain; // 8 bytes
/**
 * On encrypt, the previous block's value before encryption; on decrypt, the latest decrypted
 * block.
 */
private byte[] prevBlock; // 8 bytes
private byte[] output;
private int padCount;
/**
 * Offset of the previous ciphertext block, in output when encrypting and in the input when
 * decrypting.
 */
private int prevOffset;
/**
 * Next byte position in the current block; 8 means the block is full.
 */
private int blockPos;
/**
 * On encrypt, where the next block is written in output; on decrypt, the offset of the next
 * ciphertext block to read.
 */
private int outPos;
/**
 * Only the first flush chains against an all-zero block.
 */
private boolean firstBlock = true;
/**
 * Input bytes consumed so far during decrypt.
 */
private int bytesRead;
private static Random random = new Random();
private ByteArrayOutputStream buffer = new ByteArrayOutputStream(8);

/**
 * Reads up to eight bytes big-endian; every call here passes four, giving an unsigned 32-bit
 * value, e.g. 01 02 03 04 gives 0x01020304.
 */
private static long bytesToLong(byte[] pBytes, int pOffset, int pLen) {
long ret = 0;
int stoppos = pOffset + ((pLen > 8) ? 8 : pLen);
for (int i = pOffset; i < stoppos; i++) {
ret <<= 8;
ret |= (0x0FF & pBytes[i]);
}
return (0x0ffffFFFFL & ret) | (ret >>> 32);
}

/**
 * Returns null for a null key, a length that is not a multiple of 8 or is below 16, or padding
 * that does not check out; otherwise returns the payload.
 */
public byte[] decrypt(byte[] pIn, int pOffset, int pLen, byte[] pKey) {
if (pKey == null)
return null;

prevOffset = 0;
outPos = 0;

key = pKey;
int count = 0;

byte[] tempBuffer = new byte[pOffset + 8];

if (pLen % 8 != 0 || pLen < 16)
return null;

prevBlock = decryptBlockAt(pIn, pOffset);
// The low three bits of the first decrypted byte hold the pad length written by encrypt.
blockPos = prevBlock[0] & 0x07;
// Payload length is the total minus the pad and the 10 fixed bytes (header, two random bytes,
// seven zeros); e.g. pLen 16 with pad 1 gives 5.
count = pLen - blockPos - 10;
if (count < 0)
return null;

for (int i = pOffset; i < tempBuffer.length; i++)
tempBuffer[i] = 0;

output = new byte[count];
prevOffset = 0;
// The first block is already decrypted, so reading resumes at the second.
outPos = 8;
bytesRead = 8;
// Moves past the header byte and the pad bytes; the loop below then skips the two random bytes.
blockPos++;

for (padCount = 1; padCount <= 2;) {
if (blockPos < 8) {
blockPos++;
padCount++;
}
if (blockPos == 8) {
tempBuffer = pIn;
if (!decryptNextBlock(pIn, pOffset, pLen))
return null;
}
}

int i = 0;
// Each payload byte is the decrypted block byte XORed with the matching byte of the previous
// ciphertext block; within the first block tempBuffer is all zeros, so the byte is taken as it is.
while (count != 0) {
if (blockPos < 8) {
output[i] = (byte) (tempBuffer[prevOffset + pOffset + blockPos] ^ prevBlock[blockPos]);
i++;
count--;
blockPos++;
}
if (blockPos == 8) {
tempBuffer = pIn;
prevOffset = outPos - 8;
if (!decryptNextBlock(pIn, pOffset, pLen))
return null;
}
}

// The seven trailing bytes must decrypt to zero; any other value means a wrong key or altered data
// and gives null.
for (padCount = 1; padCount < 8;) {
if (blockPos < 8) {
if ((tempBuffer[prevOffset + pOffset + blockPos] ^ prevBlock[blockPos]) != 0)
return null;
blockPos++;
}
if (blockPos == 8) {
tempBuffer = pIn;
prevOffset = outPos;
if (!decryptNextBlock(pIn, pOffset, pLen))
return null;
}
padCount++;
}
return output;
}

public byte[] decrypt(byte[] pIn, byte[] pKey) {
return decrypt(pIn, 0, pIn.length, pKey);
}

/**
 * A null key returns the input unchanged; otherwise the output is pLen + 10 rounded up to a
 * multiple of 8.
 */
public byte[] encrypt(byte[] pIn, int pOffset, int pLen, byte[] pKey) {
if (pKey == null)
return pIn;

plain = new byte[8]; // 8 bytes
prevBlock = new byte[8]; // 8 bytes
blockPos = 1;
padCount = 0;
prevOffset = 0;
outPos = 0;
key = pKey;
firstBlock = true;

// e.g. pLen 5: (5 + 10) % 8 is 7, so one pad byte and a 16-byte output; pLen 6 needs no pad and
// also gives 16 bytes.
blockPos = (pLen + 10) % 8;
if (blockPos != 0)
blockPos = 8 - blockPos;

output = new byte[pLen + 10 + blockPos];

// The high five bits are random and the low three hold the pad count that decrypt reads back.
plain[0] = (byte) ((byte) (nextRandom()) & 0xF8 | (byte) blockPos);

for (int i = 1; i <= blockPos; i++)
plain[i] = (byte) (0xFF & nextRandom());

blockPos++;

for (int i = 0; i < 8; i++)
prevBlock[i] = 0;

// Two more random bytes follow the pad.
for (padCount = 1; padCount <= 2;) {
if (blockPos < 8) {
plain[blockPos++] = (byte) (0xFF & nextRandom());
padCount++;
}
if (blockPos == 8)
flushBlock();
}

int i = pOffset;
long length = pLen;
while (length > 0) {
if (blockPos < 8) {
plain[blockPos++] = pIn[i++];
length--;
}
if (blockPos == 8)
flushBlock();
}
// Seven zero bytes close the data; decrypt checks them.
int j = 1;
while (j <= 7) {
if (blockPos < 8) {
plain[blockPos++] = (byte) 0;
j++;
}
if (blockPos == 8)
flushBlock();
}
return output;
}

public byte[] encrypt(byte[] pIn, byte[] pKey) {
return encrypt(pIn, 0, pIn.length, pKey);
}

/**
 * Runs 16 rounds on two 32-bit halves, masking each step to 32 bits because the halves live in
 * longs; the key word comes from the low bits of sum for y and from bits 11 and 12 for z.
 */
private byte[] encryptBlock(byte[] pIn) {
long y = bytesToLong(pIn, 0, 4);
long z = bytesToLong(pIn, 4, 4);
long[] keyWords = { bytesToLong(key, 0, 4), bytesToLong(key, 4, 4),
bytesToLong(key, 8, 4), bytesToLong(key, 12, 4) };
long n = 16;
int DELTA = 0x9e3779b9;
long sum = 0;
DELTA &= 0x0ffffFFFFL;
while (n-- > 0) {
y = (y + ((z << 4 ^ z >> 5) + z ^ (keyWords[(int) (sum & 3)] + sum))) & 0x0ffffFFFFL;
sum += DELTA;
sum &= 0x0FFFFFFFFL;
z = (z + ((y << 4 ^ y >> 5) + y ^ (keyWords[(int) (sum >> 11 & 3)] + sum))) & 0x0ffffFFFFL;
}

buffer.reset();
writeInt((int) y);
writeInt((int) z);
return buffer.toByteArray();
}

private byte[] decryptBlockAt(byte[] pIn, int pOffset) {
long y = bytesToLong(pIn, pOffset, 4);
long z = bytesToLong(pIn, pOffset + 4, 4);
long[] keyWords = { bytesToLong(key, 0, 4), bytesToLong(key, 4, 4),
bytesToLong(key, 8, 4), bytesToLong(key, 12, 4) };
long n = 16;
long DELTA = 0x9e3779b9;
DELTA &= 0x0ffffFFFFL;
// Starts from the sum the 16 forward rounds end on and runs the rounds backward.
long sum = (DELTA * n) & 0x0ffffFFFFL;
while (n-- > 0) {
z -= (y << 4 ^ y >> 5) + y ^ (keyWords[(int) (sum >> 11 & 3)] + sum);
z &= 0x0ffffFFFFL;
sum -= DELTA;
sum &= 0x0ffffFFFFL;
y -= (z << 4 ^ z >> 5) + z ^ (keyWords[(int) (sum & 3)] + sum);
y &= 0x0ffffFFFFL;
}

buffer.reset();
writeInt((int) y);
writeInt((int) z);
return buffer.toByteArray();
}

/**
 * Writes big-endian; ByteArrayOutputStream.write keeps only the low 8 bits of each shifted value.
 */
private void writeInt(int pValue) {
buffer.write(pValue >>> 24);
buffer.write(pValue >>> 16);
buffer.write(pValue >>> 8);
buffer.write(pValue);
}

private byte[] decryptBlock(byte[] pIn) {
return decryptBlockAt(pIn, 0);
}

/**
 * Encrypts the full block: it is XORed with the previous ciphertext block (zeros for the first),
 * enciphered, then XORed with the previous block's pre-encryption value, which prevBlock then
 * takes over for the next call.
 */
private void flushBlock() {
for (blockPos = 0; blockPos < 8; blockPos++) {
plain[blockPos] ^= firstBlock ? prevBlock[blockPos]
: output[prevOffset + blockPos];
}

byte[] block = encryptBlock(plain);
System.arraycopy(block, 0, output, outPos, 8);
for (blockPos = 0; blockPos < 8; blockPos++)
output[outPos + blockPos] ^= prevBlock[blockPos];
System.arraycopy(plain, 0, prevBlock, 0, 8);

prevOffset = outPos;
outPos += 8;
blockPos = 0;
firstBlock = false;
}

/**
 * XORs the next ciphertext block into the latest decrypted block and deciphers it, advancing
 * outPos and bytesRead by 8; at the end of the input it returns true without deciphering, so the
 * calling loops can finish.
 */
private boolean decryptNextBlock(byte[] pIn, int pOffset, int pLen) {
for (blockPos = 0; blockPos < 8; blockPos++) {
if (bytesRead + blockPos >= pLen)
return true;
prevBlock[blockPos] ^= pIn[outPos + pOffset + blockPos];
}
prevBlock = decryptBlock(prevBlock);
if (prevBlock == null)
return false;
bytesRead += 8;
outPos += 8;
blockPos = 0;
return true;
}

/**
 * With noRandom set, every padding byte comes from one fixed value, so the output repeats for the
 * same input and key.
 */
private int nextRandom() {
if (noRandom)
return 537920776;
else
return random.nextInt();
}

public void setNoRandom(boolean pFlag) {
noRandom = pFlag;
}
}
