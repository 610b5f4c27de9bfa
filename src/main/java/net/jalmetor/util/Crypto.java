/*
 * Encrypts and decrypts bytes with password-based encryption using a fixed salt and iteration
 * count, converts between byte arrays and lowercase hex so ciphertext can travel as text, and
 * computes message digests. The string overloads convert text to bytes with the platform default
 * charset and hex-encode the ciphertext, and decryption reverses both steps, so both sides need
 * the same default charset for text to come back unchanged. encrypt and decrypt each build their
 * own Cipher through computePBECipher, so no cipher state is carried between calls.
 */
package net.jalmetor.util;

import com.thoughtworks.xstream.core.util.Base64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class Crypto {
    private static final Logger logger = LoggerHelper.getLogger();

    /**
     * Decryption must use exactly these values, so changing either makes earlier ciphertext
     * undecryptable.
     */
    private static final byte[] SALT = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };
    private static final int ITERATIONS = 0x0A;

    private static final String CIPHER_NAME = "PBEWithMD5AndDES";

    public static String decrypt(final String passPharse, final String src) {
        byte[] bytes = decrypt(passPharse, hexStringToByteArray(src));
        // new String uses the platform default charset, matching the getBytes() call in
        // encrypt(String, String) on the same platform.
        return new String(bytes);
    }

    public static byte[] decrypt(final String passPharse, final byte[] src) {
        Cipher cipher = getCipher(passPharse, Cipher.DECRYPT_MODE);
        ByteArrayInputStream in = new ByteArrayInputStream(src);
        CipherInputStream cin = new CipherInputStream(in, cipher);
        DataInputStream din = new DataInputStream(cin);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            // Reads one byte at a time until the stream reports end, collecting the decrypted
            // output in memory.
            for (int i = din.read(); i != -1; i = din.read()) {
                bout.write(i);
            }
        } catch (IOException e) {
            // Read errors are logged, then thrown as the exception ExceptionPropagator.wrap
            // returns, so callers see no checked IOException.
            logger.error("IOError", e);
            throw ExceptionPropagator.wrap(e);
        }
        return bout.toByteArray();
    }

    private static Cipher getCipher(final String passPharse, final int mode) {
        return computePBECipher(passPharse, SALT, ITERATIONS, CIPHER_NAME, mode);
    }

    public static String encrypt(final String passPharse, final String src) {
        // getBytes() uses the platform default charset; each ciphertext byte is then written as
        // two lowercase hex digits.
        return byteArrayToHexString(encrypt(passPharse, src.getBytes()));
    }

    public static byte[] encrypt(final String passPharse, final byte[] src) {
        Cipher cipher = getCipher(passPharse, Cipher.ENCRYPT_MODE);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        CipherOutputStream cout = new CipherOutputStream(bout, cipher);

        try {
            cout.write(src);
            cout.flush();
            // close() makes CipherOutputStream call doFinal, which writes the last padded block;
            // without it that block would be missing from the output.
            cout.close();
        } catch (IOException e) {
            throw ExceptionPropagator.wrap(e);
        }
        return bout.toByteArray();
    }

    protected static Cipher computePBECipher(final String passPharse, final byte[] salt, final int iterations, final String algorithm, final int opmode) {
        try {
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, iterations);
            // The passphrase goes in as a char array, while salt and iterations go in the
            // parameter spec that init applies together with the key.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(passPharse.toCharArray());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm);
            SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
            Cipher pbeCipher = Cipher.getInstance(algorithm);
            pbeCipher.init(opmode, pbeKey, pbeParamSpec);
            return pbeCipher;
        } catch (Exception e) {
            // Checked exceptions, such as an unknown algorithm or an invalid key, are thrown as
            // the exception ExceptionPropagator.wrap returns.
            throw ExceptionPropagator.wrap(e);
        }
    }

    public static byte[] hexStringToByteArray(final String s) {
        int length = s.length();

        // Each byte needs two hex digits, so odd lengths are rejected before any parsing.
        if (length % 2 != 0) {
            throw new RuntimeException("string " + s + " not an even number of digits");
        }

        byte[] hexBytes = new byte[length / 2];

        for (int i = 0; i < hexBytes.length; i++) {
            char nibble1 = s.charAt((0x02 * i));
            char nibble2 = s.charAt((0x02 * i) + 1);
            nibble1 = Character.toLowerCase(nibble1);
            nibble2 = Character.toLowerCase(nibble2);
            try {
                // High digit times 16 plus low digit: "a5" gives 10*16+5 = 165, which the byte
                // cast stores as -91.
                hexBytes[i] = (byte) ((0x10 * hexcharToInt(nibble1)) + hexcharToInt(nibble2));
            } catch (RuntimeException e) {
                // The new message carries the whole input string and hexcharToInt's message naming
                // the bad digit.
                throw new RuntimeException("error in hex string \"" + s + "\" " + e.getMessage());
            }
        }

        return hexBytes;
    }

    private static int hexcharToInt(final char c) {
        // Digits map through c - '0', and a-f or A-F map to 10-15; any other letter throws.
        if (Character.isDigit(c)) {
            return c - '0';
        }
        char lc = Character.toLowerCase(c);
        if (lc < 'a' || lc > 'f') {
            throw new RuntimeException(lc + " is not a hex digit");
        }
        return lc - 'a' + 10;
    }

    public static String byteArrayToHexString(final String s) {
        return byteArrayToHexString(s.getBytes());
    }

    public static String byteArrayToHexString(final byte[] in) {
        StringBuffer out = new StringBuffer();

        for (int i = 0; i < in.length; i++) {
            // Masking with 0xFF maps negative bytes into 0-255 before conversion, so -1 becomes
            // 255 and prints as ff instead of a sign-extended int.
            int bi = in[i] & 0xFF;
            String s = Integer.toHexString(bi);
            switch (s.length()) {
            case 0:
                s = "00";
                break;
            // toHexString gives no leading zero, so one-digit results are padded: 15 becomes "f",
            // then "0f", keeping two characters per byte as hexStringToByteArray expects.
            case 1:
                s = "0" + s;
            default:
            }
            out.append(s);
        }

        return out.toString();
    }

    public static void main(final String[] args) throws Exception {
        // Prints sample ciphertext as Base64, not hex, using XStream's encoder.
        String enc = new Base64Encoder().encode(Crypto.encrypt("PASSPHRASE_PLACEHOLDER", "1234567890".getBytes()));
        System.out.println(enc);
    }

    public static byte[] calculateMd5(final byte[] bytes) {
        return calculateChecksum("MD5", bytes);
    }

    public static byte[] calculateSha(final byte[] bytes) {
        // "SHA" is the standard JCA alias for SHA-1, giving a 20-byte digest.
        return calculateChecksum("SHA", bytes);
    }

    public static byte[] calculateChecksum(final String methodName, final byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance(methodName);
            return digest.digest(bytes);
        } catch (Exception e) {
            // An unknown methodName raises NoSuchAlgorithmException, which is wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }


}
