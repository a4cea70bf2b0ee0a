package app;

import static org.junit.Assert.assertArrayEquals;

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
}
