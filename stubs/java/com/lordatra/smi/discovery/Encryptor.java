/* Stand-in for the sponsored-data SDK's encryptor: AES with a key from the given secret, IV first, in Base64. */
package com.lordatra.smi.discovery;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Encryptor {
	private final SecretKeySpec key;

	Encryptor(String secret) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"));
		key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	String encrypt(String text) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] sealed = cipher.doFinal(text.getBytes("UTF-8"));
		byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}
}
