/*
 * Hands out ints from one process-wide counter: 1 first, then one more on each call, from any
 * thread.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import java.util.concurrent.atomic.AtomicInteger;

/** Request codes that differ on every call, so that no two PendingIntents are taken for one. */
public final class IdGenerator {
	private static final AtomicInteger lastId = new AtomicInteger();

	private IdGenerator() {
	}

	public static int next() {
		return lastId.incrementAndGet();
	}
}
