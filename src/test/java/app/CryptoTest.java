package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

public class CryptoTest {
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
        des.crypt(buf, 1, 17, true);
        assertArrayEquals(hex("AA85E813540F0AB40585E813540F0AB4051234"), buf);
        des.crypt(buf, 1, buf.length, false); // the 2-byte tail stays as it is
        assertArrayEquals(hex("AA0123456789ABCDEF0123456789ABCDEF1234"), buf);
    }

    @Test
    public void bigNumberModPowMatchesBigInteger() {
        Random r = new Random(7);
        BigInteger n = BigInteger.probablePrime(256, r).multiply(BigInteger.probablePrime(256, r));
        byte[] block = new byte[64];
        r.nextBytes(block);
        block[0] = 0;
        BigInteger e = BigInteger.valueOf(65537);
        byte[] got = new BigNumber(1, block).modPow(new BigNumber(1, e.toByteArray()), new BigNumber(1, n.toByteArray())).toBytes();
        assertArrayEquals(new BigInteger(1, block).modPow(e, n).toByteArray(), got);
        assertEquals(n.bitLength(), new BigNumber(1, n.toByteArray()).bitLength());
    }
}
