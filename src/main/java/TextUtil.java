/*
 * Reads big-endian numbers from config streams with a fallback value, packs ints into byte records
 * and reads them back, and merges runs of spaces in search text.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本工具类 - 配置读取（大端序）、记录编码、搜索字符串规范化
 */
public final class TextUtil {

	/**
	 * 读取一个无符号字节，流不存在或已结束时返回默认值
	 */
	public static int readUnsignedByte(InputStream is, int defaultValue) {
		return (int) readNumber(is, 1, defaultValue);
	}

	public static int readShort(InputStream is, int defaultValue) {
		// The cast to short sign-extends the two bytes, so 0xFFFE gives -2, while a fallback
		// default is returned unchanged.
		return (short) readNumber(is, 2, defaultValue);
	}

	public static int readInt(InputStream is, int defaultValue) {
		return (int) readNumber(is, 4, defaultValue);
	}

	private static long readNumber(InputStream is, int size, int defaultValue) {
		long value = 0;
		// A null stream, or one that ends before size bytes, gives the default, and any bytes
		// already read stay consumed.
		if (is == null) return defaultValue;
		try {
			for (int i = 0; i < size; i++) {
				int b = is.read();
				if (b < 0) return defaultValue;
				// The most significant byte comes first, so the bytes 0, 0, 1, 2 give 258.
				value = (value << 8) | b;
			}
			return value;
		} catch (IOException exc) {
			return defaultValue;
		}
	}

	public static void writeInt(byte[] data, int offset, int value) {
		for (int i = 3; i >= 0; i--, value >>= 8) {
			data[offset + i] = (byte) value;
		}
	}

	/**
	 * 读回writeInt写入的4字节值
	 */
	public static int readInt(byte[] data, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// The & 0xff keeps negative bytes from sign-extending over the bytes already shifted
			// in.
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * 连续空格合并为一个（与findText跳过重复空格一致）
	 */
	public static String normalize(String s) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A space is kept only if it comes first or follows a character other than a space, so
			// "a   b" becomes "a b".
			if (c != 0x20 || i == 0 || s.charAt(i - 1) != 0x20) buffer.append(c);
		}
		return buffer.toString();
	}

}
