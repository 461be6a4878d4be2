package com.app.seduction.social.network.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible AES cipher for the password: the login stores the encrypted password and decrypts
 * it to log in again. Key and IV come from a SHA-256 of the passphrase, so the same password
 * always gives the same Base64 text.
 */
public class Encryptor {

	private static final String PASSPHRASE = "app-seduction-password-storage";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public Encryptor() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes("UTF-8"));
		key = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
		iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
	}

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	/** Takes the Base64 text made by encode(encrypt(...)) and gives back the UTF-8 bytes. */
	public byte[] decrypt(String encoded) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		return cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP));
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
