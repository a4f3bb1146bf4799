package kk.cc.antivirus.privatebrowsing.adblocker.filter;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the binary rule format: a 4-byte magic ("adb2"), a 12-byte version text padded with zero
 * bytes, then records of a 2-byte length and that many bytes of UTF-8 rule text. A zero length
 * is padding.
 */
public class BinaryRuleReader {
    public static int readMagic(ByteBuffer bb) {
        return bb.getInt();
    }

    public static String readVersion(ByteBuffer bb) {
        byte[] version = new byte[12];
        bb.get(version);
        return new String(version, Charset.forName("US-ASCII")).trim();
    }

    public static String readRule(ByteBuffer bb) {
        if (bb.remaining() < 2) {
            bb.position(bb.limit());
            return null;
        }
        int length = bb.getShort() & 0xffff;
        if (length == 0 || length > bb.remaining()) {
            if (length > bb.remaining()) {
                bb.position(bb.limit());
            }
            return null;
        }
        byte[] text = new byte[length];
        bb.get(text);
        return new String(text, Charset.forName("UTF-8"));
    }
}
