package com.dradalor.lutronhome.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its target weakly, so a pending message does not keep a
 * finished activity or a detached view alive. Messages that arrive after the target is gone are
 * dropped.
 */
public abstract class DradalorHandler<T> extends Handler {
	private final WeakReference<T> mTarget;

	public DradalorHandler(T target) {
		super(Looper.getMainLooper());
		mTarget = new WeakReference<T>(target);
	}

	/**
	 * @return the target, or null once it has been collected
	 */
	public T getTarget() {
		return mTarget.get();
	}

	@Override
	public void handleMessage(Message msg) {
		if (getTarget() != null) {
			handleMsg(msg);
		}
	}

	/**
	 * Handles a message while the target is alive.
	 */
	public abstract void handleMsg(Message msg);
}
