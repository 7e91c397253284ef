package nlk.util;

import java.awt.Component;

/**
 * Sign-in to the cloud server through another account provider ("social login"). It is not
 * offered, so no sign-in is ever made.
 */
public class CmapCloudUtils {

	public static boolean isSocialLoginEnabled() {
		return false;
	}

	public static boolean isSocialLoginRenewEnabled() {
		return false;
	}

	/**
	 * Returns the email and token of the signed-in account, or null when there is none.
	 */
	public static String[] doSocialLogin(boolean renew) {
		return null;
	}

	/**
	 * parent is not used. The result is always null, matching isSocialLoginEnabled being false.
	 */
	public static String[] doSocialLogin(boolean renew, Component parent) {
		return doSocialLogin(renew);
	}
}
