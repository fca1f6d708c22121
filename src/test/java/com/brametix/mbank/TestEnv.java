package com.brametix.mbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import bankserver.BankServer;

/** Shared by the tests: the bank server stand-in, the app's signing certificate, waiting for replies. */
public final class TestEnv {

	private TestEnv() {
	}

	/** Starts the bank server (once per JVM) and makes the app report the genuine signing certificate. */
	public static void genuine() {
		BankServer.start();
		sign(BankServer.genuineCertificate());
	}

	/** The certificate the app's package reports from now on; null: no signature. */
	public static void sign(byte[] certificate) {
		Application app = RuntimeEnvironment.getApplication();
		// Changes the stored package info in place, so every later signature lookup sees this
		// certificate.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				certificate == null ? null : new Signature[]{new Signature(certificate)};
	}

	/** Runs the main looper's due work until the condition holds or timeoutMs of real time pass. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Robolectric's main looper runs posted work only when idled, so replies posted back
			// to the main thread need this.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// A short real sleep lets background threads progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and reports a timeout.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}
}
