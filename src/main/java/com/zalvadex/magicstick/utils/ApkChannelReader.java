package com.zalvadex.magicstick.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reads a channel string stored at the end of an APK file. Read backwards from the end, the layout
 * is: the "MCPT" marker, a 2-byte little-endian version length, and the version text. For version
 * "1.1" it continues with a flag byte, a 2-byte little-endian channel length, and the channel
 * bytes.
 */
public class ApkChannelReader {

	private static final byte[] IV_BYTES = {1, 3, 1, 4, 5, 2, 0, 1};

	/**
	 * Returns null when no "1.1" trailer exists or any step throws; errors are swallowed here.
	 */
	public static String decryptChannelFile(File file, String encryptKey) {
		String value = null;
		try {
			byte[] b = getChannelBytes(file, encryptKey);
			value = new String(b, "UTF-8");
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Calls getPackageCodePath reflectively, so any object with that method works, such as an
	 * Android Context. Returns null otherwise.
	 */
	private static String getApkPath(Object obj) {
		String apkPath = null;
		try {
			apkPath = (String) obj.getClass().getMethod("getPackageCodePath").invoke(obj);
		} catch (Exception e) {
		}
		return apkPath;
	}

	/**
	 * Falls back to defaultChannel when the decoded channel is null or empty.
	 */
	public static String getChannel(Object context, String encryptKey, String defaultChannel) {
		String apkPath = getApkPath(context);
		if (apkPath == null)
			return defaultChannel;
		File file = new File(apkPath);
		String channel = decryptChannelFile(file, encryptKey);
		if ((channel == null) || (channel.length() == 0))
			channel = defaultChannel;
		return channel;
	}

	/**
	 * Example: bytes {0x03, 0x00} give 3.
	 */
	private static short readShortLittleEndian(byte[] bufArray, int offset) {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put(bufArray[offset]);
		bb.put(bufArray[(offset + 1)]);
		return bb.getShort(0);
	}

	private static void readFullyAt(RandomAccessFile file, long position, byte[] buffer) throws IOException {
		file.seek(position);
		file.readFully(buffer);
	}

	/**
	 * decrypt is a Cipher mode constant. DESKeySpec uses the first 8 bytes of the key's UTF-8 form
	 * and throws InvalidKeyException if there are fewer. The IV is fixed, so it must match
	 * whatever wrote the data.
	 */
	private static byte[] desCipher(int decrypt, String encryptKey, byte[] value)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		DESKeySpec spec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
		SecretKeyFactory localSecretKeyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = localSecretKeyFactory.generateSecret(spec);
		Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
		localCipher.init(decrypt, securekey, iv);
		return localCipher.doFinal(value);
	}

	private static byte[] desDecrypt(String encryptKey, byte[] value) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return desCipher(Cipher.DECRYPT_MODE, encryptKey, value);
	}

	/**
	 * Returns {position, version}, where position is the offset where the version text begins. If
	 * the marker doesn't match, version is null and position is length - 4.
	 */
	private static Object[] findMcptTrailer(RandomAccessFile raf) throws IOException {
		byte[] magic = "MCPT".getBytes("UTF-8");
		byte[] magicBuf = new byte[magic.length];

		String version = null;
		// Example: in a 1000-byte file the marker is read from offset 996.
		long position = raf.length() - magic.length;

		readFullyAt(raf, position, magicBuf);
		if (Arrays.equals(magicBuf, magic)) {
			byte[] versionLenBuf = new byte[2];
			position -= versionLenBuf.length;
			readFullyAt(raf, position, versionLenBuf);

			short versionLen = readShortLittleEndian(versionLenBuf, 0);
			byte[] versionBuf = new byte[versionLen];
			position -= versionLen;
			readFullyAt(raf, position, versionBuf);

			version = new String(versionBuf, "UTF-8");
		}

		return new Object[] { position, version };
	}

	private static byte[] getChannelBytes(File file, String encryptKey)
			throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] magic = "MCPT".getBytes("UTF-8");
		byte[] magicBuf = new byte[magic.length];
		byte[] channelBuf = null;
		RandomAccessFile raf = new RandomAccessFile(file, "r");

		Object[] result = findMcptTrailer(raf);
		long position = (Long) result[0];
		String version = (String) result[1];
		// Only the "1.1" layout is understood; any other version leaves channelBuf null.
		if ("1.1".equals(version)) {
			byte[] encryptFlagBuf = new byte[1];
			position -= encryptFlagBuf.length;
			readFullyAt(raf, position, encryptFlagBuf);

			// Only a flag of exactly 1 means encrypted.
			boolean encrypted = encryptFlagBuf[0] == 1;
			byte[] channelLenBuf = new byte[2];
			position -= channelLenBuf.length;
			readFullyAt(raf, position, channelLenBuf);

			short channelLen = readShortLittleEndian(channelLenBuf, 0);
			byte[] channelEncryptBuf = new byte[channelLen];
			position -= channelLen;
			readFullyAt(raf, position, channelEncryptBuf);
			// Without a key, the stored bytes are returned as they are, even when flagged
			// encrypted.
			if ((encrypted) && (encryptKey != null) && (encryptKey.length() > 0))
				channelBuf = desDecrypt(encryptKey, channelEncryptBuf);
			else {
				channelBuf = channelEncryptBuf;
			}
		}

		raf.close();
		return channelBuf;
	}
}
