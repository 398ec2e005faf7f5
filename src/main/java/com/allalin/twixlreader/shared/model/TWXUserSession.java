/*
 * Holds the logged-in user's state in static fields shared across the process; isLoggedIn checks
 * only that user is set, and reset clears every field to null or zero.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

public final class TWXUserSession {

	static String kTwixlUserSessionService = "kTwixlUserSessionService";

	public static TWXUser user;
	public static String fullName;
	public static String adminApiKey;
	public static int userType;

	private TWXUserSession() {
	}

	public static boolean isLoggedIn() {
		return user != null;
	}

	public static void reset(Context context) {
		TWXUserSession.user = null;
		TWXUserSession.fullName = null;
		TWXUserSession.adminApiKey = null;
		TWXUserSession.userType = 0;
	}
}
