/*
 * Polls a server operation that answers in windows of 100 items and turns the repeated calls into
 * one Observable of Payment objects. parse runs a loop on an io thread. Each pass rebuilds the
 * request node and lets the subclass fill it, with fillAsync adding the mode, the window bounds
 * and the quid. It then sends the request and reads the reply. AsyncResult replies update the
 * polling state held in the instance fields, and Payment replies go on to the subscriber. Passes
 * are three seconds apart, and polling ends on a parser error, an interrupt or once isLastPack
 * holds.
 */
package ru.valrilix.service.rx.cmn;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.service.QiwiObserveLoader.QiwiObserverNetworkRequest;
import ru.valrilix.utils.Node;
import ru.valrilix.utils.Utils;
import ru.valrilix.xmla.XmlParser;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public abstract class AsyncRequest extends Request {

	private static final int				PACK_COUNT	= 100;
	private static final int				STATE_OK	= 3;
	private int								mIndex		= 0;
	private long							mQuid		= -1;
	private int								mCount		= 0;
	private int								mState		= 0;
	private int								mResult		= -1;
	private Throwable						mError		= null;

	public AsyncRequest(final Context context, final Auth auth) {
		super(context, auth);
	}

	protected void fillAsync(final Node node) {
		node.addAttribute("mode", "async");
		// Window k covers items k*100+1 through (k+1)*100, so mIndex 2 asks for items 201 to 300.
		node.addAttribute("start", mIndex * PACK_COUNT + 1);
		node.addAttribute("end", (mIndex + 1) * PACK_COUNT);

		// -1 means the server has not returned a quid yet; once it has, every later pass sends it
		// back.
		if (mQuid != -1) {
			node.addAttribute("quid", mQuid);
		}
	}

	protected boolean isLastPack() {
		// A status above 3 ends polling as a failure. Status 3 ends it once the window start
		// reaches count: with count 250, polling stops at mIndex 3 (300 >= 250) but not at mIndex
		// 2 (200 < 250).
		return mState > STATE_OK || (mState == STATE_OK && (mIndex * PACK_COUNT >= mCount));
	}

	@Override
	public Observable<Object> parse() {
		return Observable.defer(new Func0<Observable<Object>>() {

			@Override
			public Observable<Object> call() {
				return Observable.create(new Observable.OnSubscribe<Object>() {
					@Override
					public void call(final Subscriber<? super Object> subscriber) {
						while (!isLastPack() && mError == null) {
							innerParse()
									.subscribeOn(Schedulers.immediate())
									.observeOn(Schedulers.immediate())
									// do not complete until the last pack loaded
									.subscribe(new Subscriber<Object>() {
										@Override
										public void onCompleted() {
										}

										@Override
										public void onError(final Throwable e) {
											// A failed window ends polling.
											mError = e;
											subscriber.onError(e);
										}

										@Override
										public void onNext(final Object o) {
											if (o instanceof AsyncResult) {
												// save loading state
												mQuid = ((AsyncResult) o).quid;
												mCount = ((AsyncResult) o).count;
												mState = ((AsyncResult) o).status;
												mResult = ((AsyncResult) o).result;

												// Only status 3 moves to the next window; a lower
												// status polls the same window again on the next
												// pass.
												if (mState == STATE_OK) {
													mIndex++;
												}
											} else if (o instanceof Payment) {
												// emit "real data"
												subscriber.onNext(o);
											}
										}
									})
							;

							// wait for next parsing attempt
							try {
								Thread.sleep(3000);
							} catch (final Exception e) {
								// interrupted: nobody listens any more
								Utils.log(e);
								// Returning here leaves the subscriber with neither completion nor
								// an error.
								return;
							}
						}

						// A failed window has reported its own error. Any other final status than
						// STATE_OK is reported as result error 1002.
						if (mError != null) {
							return;
						} else if (mState == STATE_OK) {
							subscriber.onCompleted();
						} else {
							// Reached only when polling stopped on a status above 3.
							subscriber.onError(new XmlParser.ResultException(1002));// request error
						}
					}
				}).subscribeOn(Schedulers.io());
			}
		});
	}

	private Observable<Object> innerParse() {
		Observable<Object> result;

		try {
			// Each pass gets a new node, so attributes added on the previous pass are not carried
			// over.
			initNode();
			fillRequest(getNode());
			final byte[] request = getNode().toBytes();
			result = new XmlParser(new QiwiObserverNetworkRequest(request).send()).parse();
		} catch (final Exception e) {
			Utils.log(e);
			result = Observable.error(e);
		}

		return result;
	}

}
