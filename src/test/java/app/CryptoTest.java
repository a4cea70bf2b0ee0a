package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

public class CryptoTest {
    /**
     * Two hex digits per byte, e.g. "AA12" gives {(byte) 0xAA, 0x12}; an odd last digit is
     * dropped.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void desKnownAnswerInPlaceWithEndIndexAndTailLeft() {
        byte[] buf = hex("AA0123456789ABCDEF0123456789ABCDEF1234");
        DesCipher des = new DesCipher(hex("133457799BBCDFF1"));
        // The end index is exclusive: bytes 1 to 16 are two 8-byte blocks, and byte 0 and the tail
        // are not touched. Both blocks hold the same plaintext and come out alike, so each block
        // is encrypted on its own.
        des.crypt(buf, 1, 17, true);
        assertArrayEquals(hex("AA85E813540F0AB40585E813540F0AB4051234"), buf);
        // 18 bytes from index 1: two blocks are decrypted.
        des.crypt(buf, 1, buf.length, false); // the 2-byte tail stays as it is
        assertArrayEquals(hex("AA0123456789ABCDEF0123456789ABCDEF1234"), buf);
    }

    /** PKCS#1 v1.5 type 2: the block is as long as the modulus and its padding is random, so standard decryption reads it */
    @Test
    public void rsaBlockFitsTheModulusWithRandomPaddingAndStandardDecryptionReadsIt() throws Exception {
        byte[] msg = new byte[100]; // more than a 64-byte block holds
        for (int i = 0; i < msg.length; i++) {
            msg[i] = (byte) (i * 5 + 1);
        }
        for (int bits = 1024; bits <= 2048; bits += 1024) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits);
            KeyPair kp = g.generateKeyPair();
            RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
            Pkcs1Encryptor rsa = new Pkcs1Encryptor();
            // Sign 1 reads the bytes as a positive magnitude, so the leading zero byte toByteArray
            // may add for a positive value does no harm.
            rsa.init(true, new BigNumber(1, pub.getModulus().toByteArray()), new BigNumber(1, pub.getPublicExponent().toByteArray()));
            byte[] a = rsa.encrypt(msg, 0, msg.length);
            byte[] b = rsa.encrypt(msg, 0, msg.length);
            // Random padding: the same message twice gives two different blocks.
            assertFalse(Arrays.equals(a, b));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
            assertArrayEquals(msg, c.doFinal(a));
            assertArrayEquals(msg, c.doFinal(b));
        }
    }
}
