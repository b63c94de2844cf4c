/*
 * Stores objects in the app's private files with Java serialization, either plainly or inside
 * AES/CFB with a key derived from a password. Also keeps a process-wide map of temporary values,
 * persisted to one fixed file. Every read and write catches its own exceptions, logs them and
 * reports failure as null or false. The temp map must be loaded by loadTemp before setTemp stores
 * anything or clearTemp is called.
 */
package ru.valrilix.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Safe {
	public static final String AUTHS_KEY = "auths_key";
	public static final String PIN_KEY = "pin_key";
	/**
	 * Null until loadTemp; while it is null, setTemp drops values and the getters return their
	 * defaults.
	 */
	private static HashMap<String, Object> tmp;

	// ===================================================================
	/*
	 * ingredients to control the fill of CashInTerminal
	 */
	// NUMBER OF PAIMENTS TO COLLECT FOR COMPARISON MAX AND LAST
	public static final String KEY_CASHIN_FILL_NCOUNT = "fillncount";
	// PERSENT OF alarm NOTIFICATION
	public static final String KEY_CASHIN_FILL_PERCENT = "fillpercent";

	// CCD - client checkbox
	public static final String KEY_CHECKBOX = "CCD";
	// Время по истечении которого оповещать о неактивности терминала внутри
	// системы
	public final static String KEY_TIMEOUT_NO_PAYMENTS = "key_timeout_no_payments";

	// Время по истечении которого оповещать о потере связи с терминалом (из
	// всех источников)
	public final static String KEY_TIMEOUT_NO_SIGNAL = "key_timeout_no_signal";
	public final static String KEY_TIMEOUT_NO_SIGNAL_LONGTIME = "key_timeout_no_signal_longtime";

	public final static String KEY_TIMEOUT_NETWORK_TIMEOUT = "key_timeout_network_timeout";
	public final static String KEY_TIMEOUT_NETWORK_INTERVAL = "key_timeout_network_interval";
	public final static String KEY_SEND_STAT = "key_send_stat";

	// ===================================================================
	public static final String KEY_NOTIFY_LIGHT = "key_notify_light";
	public static final String KEY_NOTIFY_SOUND = "key_notify_sound";
	public static final String KEY_NOTIFY_VIBRO = "key_notify_vibro";
	public static final String KEY_NOTIFY_ENABLED = "key_notify_enabled";

	public static final int TIMEOUT_NETWORK_TIMEOUT_DEFAULT = 180;

	// ===================================================================
	public static void removeObject(Context context, String name) {
		context.getApplicationContext().deleteFile(name);
	}

	/**
	 * MODE_PRIVATE replaces any existing file; returns true only if both writing and closing
	 * succeed.
	 */
	public static boolean saveObject(Context context, String name, Object obj) {
		boolean save = false;
		try {
			ObjectOutputStream dos = new ObjectOutputStream(context.getApplicationContext()
					.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				dos.writeObject(obj);
			} finally {
				dos.close();
			}
			save = true;
		} catch (Exception e) {
			Utils.log(e);
		}
		return save;
	}

	/**
	 * A missing file, a corrupt stream or an unknown class all give null, so callers cannot tell
	 * an absent object from an unreadable one.
	 */
	public static Object readObject(Context context, String name) {
		Object obj = null;
		try {
			FileInputStream fis = context.getApplicationContext().openFileInput(name);
			try {
				ObjectInputStream dis = new ObjectInputStream(fis);
				obj = dis.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			Utils.log(e);
			obj = null;
		}
		return obj;
	}

	/**
	 * Tries the plain format first. Only when that gives null is the file read as a 32-byte head
	 * followed by ciphertext.
	 */
	public static Object readObjectEx(Context context, String name, String password) {
		Object o = readObject(context, name);
		if(o == null)
			try{
				ObjectInputStream dis = null;
				FileInputStream fis = null;
				fis = context.getApplicationContext().openFileInput(name);
				byte[] head = new byte[32];
				// A file shorter than its head (the key's salt and the IV) gives null.
				if(fis.read(head, 0, head.length) != head.length){
					fis.close();
					return null;
				}
				// CFB without padding keeps the ciphertext the same length as the serialized
				// bytes, so nothing has to be stripped on read.
				Cipher cipher = Cipher.getInstance("AES/CFB/NOPADDING");	
				IvParameterSpec ivSpec = new IvParameterSpec(head, 16, 16);
				SecretKeySpec secretKey = key(password, head);
				cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
				try
				{
					dis = new ObjectInputStream(new CipherInputStream(fis, cipher));
					o = dis.readObject();
				}
				finally
				{
					fis.close();
				}
			}catch (Exception e) {
				Utils.log(e);
				o = null;
			}
		
		return o;
	}

	public static boolean saveObjectEx(Context context, String name, Object obj, String password) {
		boolean save = false;
		try {
			Cipher cipher = Cipher.getInstance("AES/CFB/NOPADDING");
			// The head: a random salt for the key, then a random IV; written before the data.
			byte []head = new byte[32];
			new SecureRandom().nextBytes(head);
			IvParameterSpec ivSpec = new IvParameterSpec(head, 16, 16);
			SecretKeySpec secretKey = key(password, head);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
			FileOutputStream fos = context.getApplicationContext().openFileOutput(name, Context.MODE_PRIVATE);
			// The head goes out unencrypted ahead of the cipher stream, the layout readObjectEx
			// expects; closing oos also closes the cipher and file streams.
			fos.write(head, 0, head.length);
			CipherOutputStream cos = new CipherOutputStream(fos, cipher);
			ObjectOutputStream oos = new ObjectOutputStream(cos);
			try
			{
				oos.writeObject(obj);
			}finally
			{
				oos.close();
			}
			save = true;
		} catch (Exception e) {
			Utils.log(e);
		} 

		return save;
	}

	/**
	 * The AES key of an encrypted object file: PBKDF2 of the caller's string, salted with the first
	 * 16 bytes of the file's head.
	 */
	private static SecretKeySpec key(String password, byte[] head) throws Exception {
		// 10000 iterations and 128 bits of output give an AES-128 key; reading must use the same
		// head bytes to rebuild the same key.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Arrays.copyOf(head, 16), 10000, 128);
		return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
	}

	/*
	 * Temporary vars
	 */
	public static void setTemp(String key, Object obj) {
		// Null keys and null values are ignored, so hasObject is true only for something that was
		// actually set.
		if(key != null && obj != null)
			if (tmp != null) 
				tmp.put(key, obj);
	}

	public static Object getTemp(String key) {
		return tmp != null ? tmp.get(key) : null;
	}

	public static long getLong(String key, long def) {
		Object value = getTemp(key);
		// Only an exact Long counts: a stored Integer 5 returns def, and getInteger likewise
		// rejects a Long.
		return value instanceof Long ? ((Long) value).longValue() : def;
	}

	public static int getInteger(String key, int def) {
		Object value = getTemp(key);
		return value != null && value instanceof Integer ? ((Integer) value)
				.intValue() : def;
	}

	public static String getString(String key, String def) {
		Object value = getTemp(key);
		return (String) (value != null && value instanceof String ? value : def);
	}

	public static boolean hasObject(String key) {
		return getTemp(key) != null;
	}

	public static boolean getBoolean(String key, boolean def) {
		Object value = getTemp(key);
		return value != null && value instanceof Boolean ? ((Boolean) value)
				.booleanValue() : def;
	}

	// ===================================================================
	public static void saveTemp(Context ctx) {
		// setTemp changes only memory, so values set since the last saveTemp are lost if the
		// process ends.
		saveObject(ctx, "safe_tmp_hashmap", tmp);
	}

	public static void clearTemp(Context ctx) {
		// Uses tmp directly, so loadTemp must have run first.
		tmp.clear();
		saveObject(ctx, "safe_tmp_hashmap", tmp);
	}

	public static void loadTemp(Context ctx) {
		// Reads the file once per process; later calls keep the in-memory map even if the file has
		// changed.
		if (tmp == null) {
			tmp = (HashMap<String, Object>) readObject(ctx,
					"safe_tmp_hashmap");
			if (tmp == null)
				tmp = new HashMap<String, Object>();
		}
	}
	
}
