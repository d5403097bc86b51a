package com.mob.cms;

/**
 * Callback object for asynchronous requests.
 */
public class Callback<T> {

	/** Callback method invoked when a operation has been completed successfully. */
	public void onSuccess(T result) {}
	/** Callback method invoked when a operation failed. */
	public void onFailed(Throwable t) {}
	/** Callback method invoked when a operation has been canceled. */
	public void onCancel() {}
	
}
