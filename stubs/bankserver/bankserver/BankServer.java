// Stand-in for the bank's servers (test code only): HTTPS on 127.0.0.1:8000 for net.bank.example and
// mbank.example with the key in server.p12 (its certificate is the app's asset zjk_ssl.cer; its RSA key
// also decrypts CryptoUtil.encryptData), and plain HTTP on 127.0.0.1:18000 for the WeChat share icon.
// Key files are read from -Dbankserver.dir (default stubs/bankserver).
package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BankServer {

	public static final int HTTPS_PORT = 8000;
	public static final int HTTP_PORT = 18000;
	public static final String ICON_PATH = "/mbank2Active/www/newMbank/img/logo_weixin.png";
	public static final String STATUS_OK = "00000000";
	public static final String STATUS_WRONG_GESTURE = "10000001";
	/** checkFinger.do accepts DEFAULT_GESTURE for DEFAULT_LOGON_INFO until setGesture says otherwise. */
	public static final String DEFAULT_LOGON_INFO = "13800138000";
	public static final String DEFAULT_GESTURE = "12369";

	// Each Robolectric sandbox loads its own copy of this class, but the JVM has one port 8000: the
	// server's state (issued codes, gestures, running flag) lives in system properties so that every
	// copy sees the same server.
	private static final String CODE = "bankserver.code.";
	private static final String GESTURE = "bankserver.gesture.";
	private static final String RUNNING = "bankserver.running";
	private static final String ANSWER = "bankserver.answer.";
	private static final char[] PASSWORD = "bankserver".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpsServer https;
	private static HttpServer http;
	private static ExecutorService pool;
	private static KeyStore keyStore;

	private interface Endpoint {
		String answer(Map<String, String> form) throws Exception;
	}

	private BankServer() {
	}

	/** Starts both servers once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (https != null || Boolean.getBoolean(RUNNING)) {
			return;
		}
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore(), PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			pool = Executors.newFixedThreadPool(2, r -> {
				Thread t = new Thread(r, "bankserver");
				t.setDaemon(true);
				return t;
			});
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 16);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.setExecutor(pool);
			https.createContext("/mbank2/common/code32Get.do", ex -> serve(ex, BankServer::issueCodes, null));
			https.createContext("/mbank2/androidCheck.do", ex -> serve(ex, BankServer::checkSignature, "{\"ec\":\"1\"}"));
			https.createContext("/mbank2/checkFinger.do", ex -> serve(ex, BankServer::checkGesture,
					"{\"status\":\"" + STATUS_WRONG_GESTURE + "\"}"));
			final byte[] icon = icon();
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 16);
			http.setExecutor(pool);
			http.createContext(ICON_PATH, ex -> {
				boolean found = ICON_PATH.equals(ex.getRequestURI().getPath());
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(found ? 200 : 404, found ? icon.length : -1);
				if (found) {
					ex.getResponseBody().write(icon);
				}
				ex.close();
			});
			https.start();
			http.start();
			System.setProperty(RUNNING, "true");
		} catch (GeneralSecurityException | IOException e) {
			stop();
			throw new IllegalStateException("bank server did not start", e);
		}
	}

	public static synchronized void stop() {
		if (https != null) {
			https.stop(0);
		}
		if (http != null) {
			http.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		https = null;
		http = null;
		pool = null;
		System.clearProperty(RUNNING);
	}

	/** The gesture checkFinger.do accepts for logonInfo; null forgets it. */
	public static void setGesture(String logonInfo, String gesture) {
		if (gesture == null) {
			System.clearProperty(GESTURE + logonInfo);
		} else {
			System.setProperty(GESTURE + logonInfo, gesture);
		}
	}

	/** From now on the HTTPS path answers with body, whatever is asked; null gives it back its endpoint. */
	public static void answer(String path, String body) {
		if (body == null) {
			System.clearProperty(ANSWER + path);
		} else {
			System.setProperty(ANSWER + path, body);
		}
	}

	/** The bank's release signing certificate (genuine_signing.cer), the one androidCheck.do accepts. */
	public static byte[] genuineCertificate() {
		try {
			return Files.readAllBytes(file("genuine_signing.cer").toPath());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads back what CryptoUtil.encryptData produced. */
	public static String decrypt(String data) {
		try {
			byte[] all = Base64.getDecoder().decode(data);
			RSAPrivateKey key = (RSAPrivateKey) keyStore().getKey("server", PASSWORD);
			int wrapped = (key.getModulus().bitLength() + 7) / 8;
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
			rsa.init(Cipher.DECRYPT_MODE, (PrivateKey) key, new OAEPParameterSpec("SHA-256", "MGF1",
					MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
			byte[] aesKey = rsa.doFinal(all, 0, wrapped);
			Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, all, wrapped, 12));
			return new String(aes.doFinal(all, wrapped + 12, all.length - wrapped - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IOException | RuntimeException e) {
			throw new IllegalArgumentException("not readable by the bank server", e);
		}
	}

	private static String issueCodes(Map<String, String> form) throws Exception {
		JSONObject codes = new JSONObject();
		for (int i = 1; i <= 4; i++) {
			byte[] random = new byte[16];
			RANDOM.nextBytes(random);
			String code = hex(random);
			System.setProperty(CODE + code, "issued");
			codes.put("code" + i, code);
		}
		return codes.toString();
	}

	/** ec 0 when all four codes were issued here (each is used up) and signed over the genuine certificate. */
	private static String checkSignature(Map<String, String> form) throws Exception {
		JSONObject p = new JSONObject(decrypt(form.get("dataSend")));
		byte[] genuine = genuineCertificate();
		boolean ok = true;
		for (int i = 1; i <= 4; i++) {
			String code = p.optString("CODE" + i);
			boolean issued = !code.isEmpty() && System.clearProperty(CODE + code) != null;
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(p.getString("RND_CODE" + i).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			mac.update(genuine);
			String expected = hex(mac.doFinal(code.getBytes(StandardCharsets.UTF_8)));
			ok &= issued && expected.equals(p.optString("SIGN_INFO" + i));
		}
		return "{\"ec\":\"" + (ok ? "0" : "1") + "\"}";
	}

	private static String checkGesture(Map<String, String> form) throws Exception {
		JSONObject p = new JSONObject(decrypt(form.get("dataSend")));
		String logonInfo = p.optString("logonInfo");
		String held = System.getProperty(GESTURE + logonInfo,
				DEFAULT_LOGON_INFO.equals(logonInfo) ? DEFAULT_GESTURE : null);
		boolean ok = held != null && held.equals(p.optString("gesturePwd"));
		return "{\"status\":\"" + (ok ? STATUS_OK : STATUS_WRONG_GESTURE) + "\"}";
	}

	/** POST only; a request the endpoint can't read gets the failure answer (or 400 when it has none). */
	private static void serve(HttpExchange ex, Endpoint endpoint, String failure) throws IOException {
		try {
			int status = 200;
			String answer;
			if (!"POST".equals(ex.getRequestMethod())) {
				status = 405;
				answer = "";
			} else {
				try {
					answer = System.getProperty(ANSWER + ex.getRequestURI().getPath());
					if (answer == null) {
						answer = endpoint.answer(readForm(ex.getRequestBody()));
					}
				} catch (Exception e) {
					answer = failure == null ? "" : failure;
					status = failure == null ? 400 : 200;
				}
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				ex.getResponseBody().write(body);
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
			if (body.size() > 1 << 20) {
				throw new IOException("request too large");
			}
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static synchronized KeyStore keyStore() throws GeneralSecurityException, IOException {
		if (keyStore == null) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file("server.p12"))) {
				ks.load(in, PASSWORD);
			}
			keyStore = ks;
		}
		return keyStore;
	}

	private static File file(String name) {
		return new File(System.getProperty("bankserver.dir", "stubs/bankserver"), name);
	}

	/** A 48 px solid green square as PNG. */
	private static byte[] icon() throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				image.setRGB(x, y, 0x1AAD19);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
