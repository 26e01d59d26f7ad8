/*
 * Wraps a service in a binder so that a bound client can reach the service object through a weak
 * reference.
 */
package com.LanvoTor.DJAdekBerjilbabUnguTerbaru2019;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that a local service hands to the screens that bind it: it holds the service
 * itself, weakly, so a screen that outlives the service does not keep it.
 */
public class ServiceBinder<S> extends Binder {

	/**
	 * get() returns null once the service has been collected, so callers must check it.
	 */
	public final WeakReference<S> serviceReference;

	public ServiceBinder(S service) {
		serviceReference = new WeakReference<>(service);
	}
}
