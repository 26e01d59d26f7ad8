/*
 * Holds two static, process-wide session values that any code reads and writes directly.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

/** The user's session: whether it has expired, and how long it has been idle. */
public final class SessionState {
	public static boolean expired;
	public static int idleCount;

	private SessionState() {
	}
}
