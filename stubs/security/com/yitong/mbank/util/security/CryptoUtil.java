// Stand-in for com.yitong.mbank.util.security.CryptoUtil, which no registry serves: JDK cryptography
// that only the bank server (stubs/bankserver, holder of the RSA private key) can read back.
package com.yitong.mbank.util.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/** The bank server's RSA public key (X.509 SubjectPublicKeyInfo); the same key as its TLS certificate. */
	private static final String SERVER_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzEOj02irYRsSGCbfXykS2xpr23iAsQGWXaCHeoIvqqX2as0ElDZX3Sp1d5rv9jo+oXIFhuS97Ftu2UkqpfHNI77fN9qIKqfHNNDzFlIz8HDXqp709ZBSKXNOrh1YfzXJPzXHEZY0nx4lDZ21XNxCJhnKbQNh6rHQxJ7rFXXxuDEgkYuougPdczTdFhSaEDkVpnCgnSW53BFeesMQrz73V3cVHmn9pKh9sYpUMSoeHrE6ZSBXa25NdA0EMwF2uVk3H5zNzrdiJU2S0NAvWpMwjYIrJRZqIMWrJ6IZSFs4FvKNiwBDWWGiKO8zt+6fp+y0AsgxUBcBRtlShNlYFYr/wwIDAQAB";
	private static final OAEPParameterSpec OAEP = new OAEPParameterSpec("SHA-256", "MGF1",
			MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 128 random bits as 32 hex digits. */
	public static String genRandomKey() {
		byte[] key = new byte[16];
		RANDOM.nextBytes(key);
		return hex(key);
	}

	public static String encryptData(Context context, String data) {
		return encryptData(context, data, genRandomKey());
	}

	/**
	 * base64(RSA-OAEP(server key, k) | iv(12) | AES-256-GCM(k, iv, data)) where k = SHA-256(key):
	 * the session key travels wrapped for the server, so only the server can read the data back.
	 */
	public static String encryptData(Context context, String data, String key) {
		try {
			byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			PublicKey server = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(SERVER_PUBLIC_KEY, Base64.DEFAULT)));
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
			rsa.init(Cipher.ENCRYPT_MODE, server, OAEP);
			byte[] wrapped = rsa.doFinal(aesKey);
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
			byte[] sealed = aes.doFinal(data.getBytes(StandardCharsets.UTF_8));
			ByteBuffer out = ByteBuffer.allocate(wrapped.length + iv.length + sealed.length);
			out.put(wrapped).put(iv).put(sealed);
			return Base64.encodeToString(out.array(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * hex(HMAC-SHA256 keyed with key over the app's signing certificate followed by code); an app
	 * without a signature contributes no certificate bytes.
	 */
	public static String getApkSignInfo(Context context, String code, String key) {
		byte[] certificate = new byte[0];
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				certificate = signatures[0].toByteArray();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// not installed: no certificate
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			mac.update(certificate);
			return hex(mac.doFinal((code == null ? "" : code).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
