// Stand-in for the app's HTTP server: sign-in, token and health archive paths (see TangServer).
package com.lorvatro.jn100.tang.standin;

public class LoginApi {
	static void register() {
	}

	static void reset() {
	}

	/** Test call: the code last sent to this mobile number, or null. */
	public static String lastCode(String mobile) {
		return null;
	}

	/** Test call: makes the user of this number (if new) with a filled health profile and/or a bound box. */
	public static TangServer.User seed(String mobile, boolean withProfile, String boxMac) {
		return null;
	}
}
