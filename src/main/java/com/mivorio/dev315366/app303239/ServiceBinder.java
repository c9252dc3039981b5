/*
 * A same-process client casts the IBinder it receives to this class and calls getService for the
 * service object.
 */
package com.mivorio.dev315366.app303239;

import android.os.Binder;

/**
 * The binder a service returns from onBind: it hands the bound client the service itself.
 */
public class ServiceBinder<S> extends Binder
{
	private final S service;

	public ServiceBinder(S service)
	{
		this.service = service;
	}

	public S getService()
	{
		return service;
	}
}
