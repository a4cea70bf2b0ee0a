/*
 * Unsigned multiword integer for modular exponentiation: the constructor packs big-endian bytes
 * into little-endian 32-bit words, modPow runs square-and-multiply and reduces every product with
 * the bit-serial mod, and toBytes writes a big-endian array whose top bit is zero. Both
 * constructors call trim, so len always names the highest nonzero word and zero has len 0.
 */
package app;

/**
 * 非负大整数（CLDC无java.math），只实现Pkcs1Encryptor用到的部分：
 * 由大端无符号字节构造、modPow、bitLength、toBytes（同BigInteger.toByteArray）。
 * 数值存为int数组，低位在前，每个元素32位。
 */
public final class BigNumber {
    private int[] mag; // 低位在前
    private int len;   // 有效元素个数

    /**
     * signum is ignored. Bytes {01,00,00,00,02} give mag[0]=2 and mag[1]=1, and an empty array
     * yields one zero word, which trims to len 0.
     */
    public BigNumber(int signum, byte[] magnitude) {
        int n = (magnitude.length + 3) / 4;
        mag = new int[Math.max(n, 1)];
        for (int i = 0; i < magnitude.length; i++) {
            int pos = magnitude.length - 1 - i;
            mag[i / 4] |= (magnitude[pos] & 0xFF) << (8 * (i % 4));
        }
        len = mag.length;
        trim();
    }

    private BigNumber(int[] mag, int len) {
        this.mag = mag;
        this.len = len;
        trim();
    }

    private void trim() {
        while (len > 0 && mag[len - 1] == 0) {
            len--;
        }
    }

    public final int bitLength() {
        if (len == 0) {
            return 0;
        }
        int top = mag[len - 1];
        int bits = 0;
        while (top != 0) {
            bits++;
            top >>>= 1;
        }
        // For example, len 2 with a top word of 1 gives 32+1 = 33 bits.
        return (len - 1) * 32 + bits;
    }

    private boolean testBit(int n) {
        int i = n >>> 5;
        return i < len && ((mag[i] >>> (n & 31)) & 1) != 0;
    }

    private static BigNumber multiply(BigNumber a, BigNumber b) {
        // One word more than a.len+b.len is allocated, and the constructor trims the unused high
        // words.
        int[] r = new int[a.len + b.len + 1];
        for (int i = 0; i < a.len; i++) {
            long carry = 0;
            long ai = a.mag[i] & 0xFFFFFFFFL;
            for (int j = 0; j < b.len; j++) {
                long t = ai * (b.mag[j] & 0xFFFFFFFFL) + (r[i + j] & 0xFFFFFFFFL) + carry;
                r[i + j] = (int) t;
                carry = t >>> 32;
            }
            r[i + b.len] = (int) carry;
        }
        return new BigNumber(r, r.length);
    }

    // 逐位移入求余数：r = r*2 + bit，r >= m 时减去m
    private static BigNumber mod(BigNumber a, BigNumber m) {
        // r has one word more than m, because r*2+bit stays below 2m, so a single subtraction per
        // bit is enough. For example, 13 mod 5 steps r through 1, 3, 6-5=1, 3.
        int[] r = new int[m.len + 1];
        for (int bit = a.bitLength() - 1; bit >= 0; bit--) {
            int carry = a.testBit(bit) ? 1 : 0;
            for (int i = 0; i < r.length; i++) {
                int next = r[i] >>> 31;
                r[i] = (r[i] << 1) | carry;
                carry = next;
            }
            if (compare(r, m.mag, m.len) >= 0) {
                long borrow = 0;
                for (int i = 0; i < r.length; i++) {
                    long t = (r[i] & 0xFFFFFFFFL) - (i < m.len ? m.mag[i] & 0xFFFFFFFFL : 0) - borrow;
                    r[i] = (int) t;
                    borrow = t < 0 ? 1 : 0;
                }
            }
        }
        return new BigNumber(r, r.length);
    }

    private static int compare(int[] r, int[] m, int mLen) {
        for (int i = r.length - 1; i >= 0; i--) {
            long x = r[i] & 0xFFFFFFFFL;
            long y = i < mLen ? m[i] & 0xFFFFFFFFL : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    public final BigNumber modPow(BigNumber exponent, BigNumber modulus) {
        // Starting from 1 mod m makes a zero exponent return 1 mod m. For exponent 5 (binary 101),
        // result goes 1 to b, then b², then b⁴·b = b⁵.
        BigNumber result = mod(new BigNumber(new int[]{1}, 1), modulus);
        BigNumber base = mod(this, modulus);
        for (int bit = exponent.bitLength() - 1; bit >= 0; bit--) {
            result = mod(multiply(result, result), modulus);
            if (exponent.testBit(bit)) {
                result = mod(multiply(result, base), modulus);
            }
        }
        return result;
    }

    public final byte[] toBytes() {
        // One byte more than bitLength/8 keeps the top bit zero: 0x80 gives {00,80}, 0x7F gives
        // {7F}, and zero gives {00}.
        int n = bitLength() / 8 + 1;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            int w = i / 4;
            out[n - 1 - i] = (byte) (w < len ? mag[w] >>> (8 * (i % 4)) : 0);
        }
        return out;
    }
}
