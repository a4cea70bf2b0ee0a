/*
 * Encrypts a short message with an RSA public key. The message is padded into a PKCS#1 v1.5 type 2
 * block, which is raised to the exponent modulo the modulus with BigNumber.modPow. The result is
 * returned at a fixed length derived from the modulus bit length. init must be called before
 * encrypt; it always selects public mode, whatever the flag passed.
 */
package app;

import java.util.Random;

public final class Pkcs1Encryptor {

	private BigNumber keyValue;
	private BigNumber keyExponent;
	
	private boolean isPublicMode;

	private final Random random = new Random();

	public final void init(boolean encrypt, BigNumber modulus, BigNumber exponent) {

		this.keyValue = modulus;
		this.keyExponent = exponent;
		this.isPublicMode = true;

	}
	
	/**
	 * For example, a 1024-bit modulus gives 128 bytes, minus 1 in public mode, so 127.
	 */
	private int maxPlainLength() {
		int bitLen = this.keyValue.bitLength();
		if (this.isPublicMode) {
			return ((bitLen + 7) / 8) - (1);
		}
		return (bitLen + 7) / 8;
	}
	
	private int cipherLength() {
		int bitLen = this.keyValue.bitLength();
		if (this.isPublicMode) {
			return (bitLen + 7) / 8;
		}
		return (bitLen + 7) / 8 - (1);
	}


	public final byte[] encrypt(byte[] data, int ioff, int ilen) {
		
		int inputLen = ilen+ioff;
	    byte[] block = new byte[cipherLength()];
		int pos = 0;
	    
	    int len = inputLen - ioff;
		
	    // The padding adds 11 bytes: 0x00, 0x02, at least 8 random bytes and a zero delimiter. A
	    // 128-byte modulus therefore takes at most 117 data bytes, and longer input returns null.
	    if (len + 11 > cipherLength()) {
		      return null;
		    }

		    pos = 0;

		    // id
		    block[pos++] = (byte) 0x00;

		    // block type
		    block[pos++] = (byte) 0x02;

		    // set padding data: random non-zero bytes
		    while (pos < cipherLength() - len - 1) {
		      // The value lies in 1 to 255, so no padding byte can be mistaken for the zero
		      // delimiter.
		      block[pos++] = (byte) (random.nextInt(255) + 1);
		    }

		    // delimiter
		    block[pos++] = (byte) 0x00;

		    System.arraycopy(data, ioff, block, pos, len);
		     
	    len = cipherLength();
	    // Block must not be larger than the modulus.
	    if (len > this.maxPlainLength() + 1) {
	      return null;
	    }

	    // Block must not be bigger (in two's complement) than the modulus.
	    if (len == this.maxPlainLength() + 1 && (block[0] & 0x80) != 0) {
	      return null;
	    }
	    
		byte[] inputData = block;
		if (len != inputData.length) { // keep only the first len (modulus length) bytes
			byte[] trimmed = new byte[len];
			System.arraycopy(inputData, 0, trimmed, 0, len);
			inputData = trimmed;
		}
		
        BigNumber bigNum = new BigNumber(1, inputData);
        bigNum = bigNum.modPow(keyExponent, keyValue);
        
 
			// The output is normalised to exactly cipherLength bytes. A surplus leading zero is
			// dropped, and a shorter result is right-aligned in a zero-filled array, so a 127-byte
			// result starts at offset 1.
			byte[] result = bigNum.toBytes();
			
		    if (this.isPublicMode) {
			      if (result[0] == 0 && result.length > cipherLength()) {
			        byte[] tmp = new byte[result.length - 1];
			        System.arraycopy(result, 1, tmp, 0, tmp.length);
			        result = tmp;
			      } else if (result.length < cipherLength()) {
			        byte[] tmp = new byte[cipherLength()];

			        System.arraycopy(result, 0, tmp, tmp.length - result.length, result.length);

			        result = tmp;
			      }
			    } else if (result[0] == 0) {
			      byte[] tmp = new byte[result.length - 1];
			      System.arraycopy(result, 1, tmp, 0, tmp.length);
			      result = tmp;
			    }

			return result;

	}

}
