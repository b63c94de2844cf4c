package ru.valrilix.service.rx.cmn;

import android.util.Log;

import rx.Observer;

/**
 * Observer for callers that only need to know that a request has finished: items are dropped,
 * completion calls onFinish, errors are only logged as warnings (onFinish is not called then).
 */
public abstract class FinishObserver implements Observer {

	public abstract void onFinish();

	@Override
	public void onCompleted() {
		onFinish();
	}

	@Override
	public void onError(final Throwable e) {
		Log.w("WARN", e.toString());
	}

	@Override
	public void onNext(final Object o) {
	}
}
