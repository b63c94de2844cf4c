/*
 * Shared singleton observer that ignores values and completion and writes each error's text to the
 * warning log under the tag WARN.
 */
package ru.valrilix.service.rx.cmn;

import android.util.Log;

import rx.Observer;

public class EmptyObserver implements Observer {

	public static final EmptyObserver	EMPTY	= new EmptyObserver();

	private EmptyObserver() {
		// noop
	}


	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(final Throwable e) {
		Log.w("WARN", e.toString());
	}

	@Override
	public void onNext(final Object o) {
	}
}
