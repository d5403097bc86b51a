// Stand-in for the result callback of a protocol job.
package com.mob.jimu.biz;

public abstract class BizCallback {

	public abstract void onResultOk(Object result);

	public abstract void onResultError(Throwable t);

	public void deliverError(Throwable t) {
		onResultError(t);
	}

}
