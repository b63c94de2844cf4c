/*
 * Runs as a bound and started Android service that owns a background loop thread and exposes
 * RxJava pipelines for balances, terminals, payments, cashouts, providers, subagents, auth checks
 * and terminal commands. Most update methods build an Observable that, once subscribed, sends one
 * request per stored auth or per chosen auth. The parsed objects are merged into the MySafe
 * stores, and a busy flag that callers can poll is set and later cleared. The loop thread ticks
 * every five seconds: it regroups terminals, writes widget text into private shared preferences,
 * may post a notification, and every few minutes triggers a full terminal refresh, which in turn
 * refreshes balances. Registered callbacks are told when a load starts and are pinged on each
 * tick; onDestroy stops the loop through the running flag and the sync lock.
 */
package ru.valrilix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.valrilix.R;
import ru.valrilix.activities.MainActivity;
import ru.valrilix.adapters.GroupsAdapter;
import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.ObserveGroup;
import ru.valrilix.data.Subagent;
import ru.valrilix.data.reqparams.CashoutSearchParams;
import ru.valrilix.data.reqparams.PaymentSearchParams;
import ru.valrilix.data.reqparams.ReqParams;
import ru.valrilix.data.xmlobjects.Balance;
import ru.valrilix.data.xmlobjects.Cashout;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.data.xmlobjects.Person;
import ru.valrilix.data.xmlobjects.Provider;
import ru.valrilix.data.xmlobjects.ResultCode;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.service.QiwiObserveLoader.CheckAuthResultData;
import ru.valrilix.service.QiwiObserveLoader.cmn.IRegCallback;
import ru.valrilix.service.rx.AgentsRequest;
import ru.valrilix.service.rx.BalanceRequest;
import ru.valrilix.service.rx.CashoutRequest;
import ru.valrilix.service.rx.CheckAuthRequest;
import ru.valrilix.service.rx.PaymentsRequest;
import ru.valrilix.service.rx.PersonInfoRequest;
import ru.valrilix.service.rx.ProvidersRequest;
import ru.valrilix.service.rx.TerminalDetailRequest;
import ru.valrilix.service.rx.TerminalManageRequest;
import ru.valrilix.service.rx.TerminalsRequest;
import ru.valrilix.service.rx.cmn.EmptyObserver;
import ru.valrilix.utils.Logs;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;
import ru.valrilix.widget.QiwiWidget;
import ru.valrilix.xmla.XmlParser;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QiwiService extends Service implements Runnable, IService {
	/**
	 * Lock object used only for the loop's timed wait in run and the wake-up notify in onDestroy.
	 */
	private final Object sync = new Object();
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Thread executing run(); it is set back to null when the loop ends, which together with
	 * running lets checkAndRestart start a fresh one.
	 */
	private Thread serviceThread;
	/**
	 * Listeners told about load starts and ticks; every access synchronizes on the set itself, and
	 * because it is a set, registering the same callback twice keeps one entry.
	 */
	private final Set<IRegCallback> mCallbacks = new HashSet<IRegCallback>();
	/**
	 * Result and params of the most recent finished payment search, filled by searchPayments and
	 * read back through the getters; null until a search has finished.
	 */
	private List<Payment> mLastPayments = null;
	private PaymentSearchParams mLastPaymentParams = null;
	/**
	 * Result and params of the most recent finished cashout search, filled by searchCashouts in
	 * the same way.
	 */
	private Collection<Cashout> mLastCashouts = null;
	private CashoutSearchParams mLastCashoutParams = null;

	// updating
	private boolean isBalanceUpdating;
	/**
	 * Busy flags: each is set true when its method builds the pipeline and set false inside that
	 * pipeline once results arrive, so callers can poll whether work is in flight.
	 */
	private boolean isPaymentsSearch;
	private boolean isCashoutSearch;
	private boolean isProvidersUpdate;
	private boolean isAuthCheck;
	private boolean isAgentsUpdate;

	/**
	 * Loop flag read by run and cleared by onDestroy.
	 */
	private boolean running;
	/**
	 * Guards reads and writes of this service's private preference file, which happen from io
	 * threads as well as the main thread.
	 */
	private final Object sharedSync = new Object();

	// SECTION: SERVICE METHODS

	private void checkAndRestart() {
		Logs.i(this, "checkAndRestart " + this);
		// Both checks are needed: running can still be true while a thread is alive, and
		// serviceThread is cleared only at the very end of run.
		if (!running && serviceThread == null) {
			Logs.i(this, "restart " + this);
			running = true;
			serviceThread = new Thread(this);
			serviceThread.start();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logs.i(this, "create" + this);
		if (serviceThread == null) {
			running = true;
			serviceThread = new Thread(this);
			serviceThread.start();
			GroupsAdapter.getGroupById(0);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logs.i(this, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Logs.i(this, "onRebind");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logs.i(this, "onStartCommand, intent = " + intent);
		// An intent with the action "update" forces a terminal refresh and a widget refresh; the
		// Observable does nothing until subscribed, so the empty observer is what actually starts
		// the requests.
		if (intent != null && "update".equals(intent.getAction())) {
			updateTerminals(false).subscribe(EmptyObserver.EMPTY);
			QiwiWidget.updateWidget(this);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void registerLoaderCallback(IRegCallback c) {
		// A null callback is ignored; otherwise the loop thread is restarted if it had stopped,
		// and then the callback is added.
		if (c != null) {
			checkAndRestart();
			synchronized (mCallbacks) {
				mCallbacks.add(c);
			}
		}
	}

	@Override
	public void unregisterLoaderCallback(IRegCallback c) {
		if (c != null) {
			checkAndRestart();
			synchronized (mCallbacks) {
				mCallbacks.remove(c);
			}
		}
	}

	private void callbackStart(boolean isUser) {
		// Iterates while holding the set's lock, so a registration from another thread cannot
		// change the set mid-loop; isUser is passed on unchanged.
		synchronized (mCallbacks) {
			for (IRegCallback c : mCallbacks) {
				c.loaderStarted(isUser);
			}
		}
	}

	private void callbackPing() {
		synchronized (mCallbacks) {
			for (IRegCallback c : mCallbacks) {
				c.onServicePing();
			}
		}
	}

	// SECTION: IServiceActions

	@Override
	public Observable<Balance> updateBalance(boolean isUser) {
		// Roots are taken from the stored agents before any request runs, so within this call only
		// balances of already known roots update the widget text.
		final List<Integer> roots = MySafe.getAgents().findRoots();
		callbackStart(isUser);
		isBalanceUpdating = true;
		final List<Subagent> subagents = new ArrayList<Subagent>();
		// Nothing runs until subscription. subscribeOn(io) moves the requests off the caller's
		// thread, observeOn delivers to subscribers on the main thread, and share lets concurrent
		// subscribers use one run of the requests.
		return Observable.create(new Observable.OnSubscribe<Balance>() {

			// number of finished requests over all auths
			int count = 0;

			@Override
			public void call(final Subscriber<? super Balance> subscriber) {
				final Auth[] auths = AuthManager.asArray(QiwiService.this);
				// One BalanceRequest per auth; its parsed stream mixes Balance and Subagent
				// objects, which are split in onNext.
				for (final Auth a : auths) {
					new BalanceRequest(QiwiService.this, a)
							.parse()
							.subscribeOn(Schedulers.immediate())
							.subscribe(new Subscriber<Object>() {

								@Override
								public void onCompleted() {
									// Errors are routed here too, so a failing auth still counts.
									// The outer subscriber completes only when all auths have
									// finished; for example, with three auths the third completion
									// or error sets count to 3 and completes the stream.
									count++;
									if (count == auths.length) {
										QiwiWidget.updateWidget(QiwiService.this);
										subscriber.onCompleted();
									}
									isBalanceUpdating = false;
								}

								@Override
								public void onError(Throwable e) {
									onCompleted();
								}

								@Override
								public void onNext(Object o) {
									// Balances go downstream at once, while subagents are only
									// collected and merged in doOnCompleted after every auth has
									// finished.
									if (o instanceof Balance) {
										subscriber.onNext((Balance) o);
									} else if (o instanceof Subagent) {
										subagents.add((Subagent) o);
									}
								}
							});

				}
			}
		}).doOnNext(new Action1<Balance>() {
			@Override
			public void call(Balance b) {
				// This step sits before observeOn, so it runs on the emitting request thread
				// rather than the main thread; setShared takes its lock for that reason.
				MySafe.getBalances().put(b.getId(), b);
				// Only root balances feed the widget text; a restricted auth shows a fixed label
				// instead of the sum over the tree.
				if (roots.contains(b.getId())) {
					if (AuthManager.instance(QiwiService.this).hasRestricted()) {
						setShared("widget.balance", "QIWI");
					} else {
						setShared("widget.balance", b.getTreeBalance());
					}
					setShared("widget.balance.update", getString(R.string.updated, Utils.smartDateOrTimeToString(QiwiService.this, b.getUpdateTime())));
				}
			}
		}).doOnCompleted(new Action0() {

			@Override
			public void call() {
				// An empty subagent list leaves the stored agents untouched.
				if (subagents.size() > 0) {
					MySafe.Agents agents = MySafe.getAgents();
					HashMap<Integer, Subagent> subs = agents.lock();
					try {
						for (Subagent sa : subagents) {
							// A fresh subagent inherits the visibility of the stored one with the
							// same id, so choices made earlier survive a refresh.
							Subagent old = subs.get(sa.getId());
							if (old != null) {
								sa.setVisible(old.isVisible());
							}
							subs.put(sa.getId(), sa);
						}
					} finally {
						// Unlocking in finally keeps the store usable even if a put throws.
						agents.unlock();
					}
					// Roots are recomputed after the merge, so newly arrived roots are also forced
					// visible.
					final List<Integer> roots = agents.findRoots();
					subs = agents.lock();
					try {
						for (Integer root : roots) {
							Subagent rootAgent = subs.get(root);
							rootAgent.setVisible(true);
						}
					} finally {
						agents.unlock();
					}
					MySafe.saveAgents(QiwiService.this);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).share();
	}

	@Override
	public boolean isBalanceUpdate() {
		return isBalanceUpdating;
	}

	@Override
	public Observable<Terminal> updateTerminals(boolean isUser) {
		// With no auths, an empty Observable completes at once and no person check is started.
		if (AuthManager.instance(this).isEmpty()) {
			return Observable.empty();
		}
		// Person info is refreshed alongside terminals. The results are not used here; the
		// subscription only starts the requests, whose own doOnNext stores the persons.
		checkPersons().subscribe(new Observer<List<Person>>() {

			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
			}

			@Override
			public void onNext(List<Person> persons) {
			}
		});

		// Terminals from all auths are merged by terminal id, so a terminal returned under two
		// auths is kept once, with the later reply winning.
		final HashMap<Integer, Terminal> terminals = new HashMap<Integer, Terminal>();

		return Observable
				.create(new Observable.OnSubscribe<Terminal>() {

					// number of finished requests over all auths
					int count = 0;

					@Override
					public void call(final Subscriber<? super Terminal> subscriber) {
						final Auth[] auths = AuthManager.asArray(QiwiService.this);
						for (final Auth a : auths) {
							new TerminalsRequest(QiwiService.this, a)
									.execute()
									.subscribe(new Subscriber<Terminal>() {

										@Override
										public void onCompleted() {
											count++;
											if (count == auths.length) {
												// Only after every auth has finished, and only if at
												// least one terminal arrived, is the store replaced
												// and saved and a balance refresh started; an empty
												// result keeps the old terminals.
												if (!terminals.isEmpty()) {
													MySafe.getTerminals().syncSetTerminals(terminals.values());
													MySafe.saveTerminals(QiwiService.this);
													updateBalance(false).observeOn(Schedulers.io()).subscribe(EmptyObserver.EMPTY);
												}
												subscriber.onCompleted();
											}
										}

										@Override
										public void onError(Throwable e) {
											// Unlike the balance pipeline, an error from any one
											// auth fails the whole stream.
											subscriber.onError(e);
										}

										@Override
										public void onNext(Terminal terminal) {
											// Terminals are only collected, never emitted:
											// subscribers see just completion or an error.
											terminals.put(terminal.getTerminalId(), terminal);
										}
									});
						}
					}
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
					@Override
					public void call() {
						// This runs after observeOn, so the widget refresh happens on the main
						// thread.
						QiwiWidget.updateWidget(QiwiService.this);
					}
				}).share();
	}

	@Override
	public boolean isTerminalsUpdate() {
		return false;
	}

	@Override
	public Observable<List<Payment>> searchPayments(final PaymentSearchParams p) {
		isPaymentsSearch = true;
		// cache makes the request run at most once per returned Observable, and later subscribers
		// get the stored list; with no observeOn, results arrive on the io thread. The busy flag
		// above is set when the pipeline is built, not when it is subscribed.
		return Observable.create(new Observable.OnSubscribe<List<Payment>>() {
			@Override
			public void call(final Subscriber<? super List<Payment>> subscriber) {
				new PaymentsRequest(QiwiService.this, p)
						.parse()
						.map(new Func1<Object, Payment>() {
							@Override
							public Payment call(Object o) {
								if (o instanceof Payment) {
									return (Payment) o;
								} else {
									return null;
								}
							}
						})
						.filter(new Func1<Payment, Boolean>() {
							@Override
							public Boolean call(Payment payment) {
								return payment != null;
							}
						})
						.toList()
						.doOnNext(new Action1<List<Payment>>() {
							@Override
							public void call(List<Payment> payments) {
								// Runs once with the whole list and records it, together with its
								// params, as the last search.
								isPaymentsSearch = false;
								mLastPayments = payments;
								mLastPaymentParams = p;

							}
						}).subscribe(subscriber);
			}
		}).subscribeOn(Schedulers.io()).cache();
	}

	@Override
	public boolean isPaymentsSearch() {
		return isPaymentsSearch;
	}

	@Override
	public Collection<Payment> getLastPayments() {
		return mLastPayments;
	}

	@Override
	public PaymentSearchParams getLastPaymentParams() {
		return mLastPaymentParams;
	}

	@Override
	public Observable<List<Cashout>> searchCashouts(final CashoutSearchParams p) {
		isCashoutSearch = true;
		// Tells the callbacks about a user-started load before the request is even subscribed.
		callbackStart(true);
		return Observable.create(new Observable.OnSubscribe<List<Cashout>>() {
			@Override
			public void call(final Subscriber<? super List<Cashout>> subscriber) {
				// Same filtering as for payments: only Cashout objects are kept and collected into
				// one list.
				new CashoutRequest(QiwiService.this, p)
						.parse()
						.subscribeOn(Schedulers.io())
						.map(new Func1<Object, Cashout>() {
							@Override
							public Cashout call(Object o) {
								return o instanceof Cashout ? (Cashout) o : null;
							}
						})
						.filter(new Func1<Cashout, Boolean>() {
							@Override
							public Boolean call(Cashout cashout) {
								return cashout != null;
							}
						})
						.toList()
						.doOnNext(new Action1<List<Cashout>>() {
							@Override
							public void call(List<Cashout> cashouts) {
								isCashoutSearch = false;
								mLastCashouts = cashouts;
								mLastCashoutParams = p;
							}
						}).subscribe(subscriber);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).share();
	}

	@Override
	public boolean isCashoutsSearch() {
		return isCashoutSearch;
	}

	@Override
	public Collection<Cashout> getLastCashouts() {
		return mLastCashouts;
	}

	@Override
	public CashoutSearchParams getLastCashoutParams() {
		return mLastCashoutParams;
	}

	@Override
	public Observable<List<Provider>> updateProviders() {
		isProvidersUpdate = true;
		callbackStart(true);
		return Observable.create(new Observable.OnSubscribe<List<Provider>>() {
			@Override
			public void call(final Subscriber<? super List<Provider>> subscriber) {
				// Providers are fetched with the first auth only.
				new ProvidersRequest(QiwiService.this, AuthManager.asArray(QiwiService.this)[0])
						.parse()
						.subscribeOn(Schedulers.io())
						.map(new Func1<Object, Provider>() {
							@Override
							public Provider call(Object o) {
								return o instanceof Provider ? (Provider) o : null;
							}
						})
						.filter(new Func1<Provider, Boolean>() {
							@Override
							public Boolean call(Provider provider) {
								return provider != null;
							}
						})
						.toList().doOnNext(new Action1<List<Provider>>() {
							@Override
							public void call(List<Provider> providers) {
								isProvidersUpdate = false;
								// An empty answer keeps the stored providers; a non-empty one
								// clears the store and refills it keyed by provider id, so for
								// duplicate ids the last one is kept.
								if (providers.size() > 0) {
									MySafe.Providers prvs = MySafe.getProviders();
									prvs.clear();
									Iterator<Provider> i = providers.iterator();
									while (i.hasNext()) {
										final Provider pr = i.next();
										prvs.put(pr.getId(), pr);
									}
								}
							}
						}).subscribe(subscriber);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).share();

	}

	@Override
	public boolean isProvidersUpdate() {
		return isProvidersUpdate;
	}

	@Override
	public Observable<CheckAuthResultData> checkAuth(final Bundle authBundle) {
		// Wraps the static check so that the busy flag is reset on both completion and error.
		isAuthCheck = true;
		return Observable.create(new Observable.OnSubscribe<CheckAuthResultData>() {
			@Override
			public void call(final Subscriber<? super CheckAuthResultData> subscriber) {
				checkAuth(QiwiService.this, authBundle).doOnCompleted(
						new Action0() {
							@Override
							public void call() {
								isAuthCheck = false;
							}
						}).doOnError(new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								isAuthCheck = false;
							}
						}).subscribe(subscriber);
			}
		}).subscribeOn(Schedulers.io());
	}

	/**
	 * Builds a separate Auth from the bundle and checks it without adding it to the auth manager
	 * here; the single card object collects that auth and the person found.
	 */
	public static Observable<CheckAuthResultData> checkAuth(final Context context, final Bundle authBundle) {
		final CheckAuthResultData card = new CheckAuthResultData();
		final Auth testAuth = new Auth(authBundle);
		card.setAuth(testAuth);
		final MySafe.Results results = MySafe.getResults();
		return Observable
				.create(new Observable.OnSubscribe<CheckAuthResultData>() {
					@Override
					public void call(final Subscriber<? super CheckAuthResultData> subscriber) {
						new CheckAuthRequest(context, testAuth)
								.parse()
								.subscribeOn(Schedulers.io())
								.doOnNext(new Action1<Object>() {
									@Override
									public void call(Object o) {
										// Every result code in the answer is recorded by error id
										// into the results store, even when the check later fails.
										if (o instanceof ResultCode) {
											results.put(((ResultCode) o).getErrorId(), ((ResultCode) o).getErrorDescription());
										}
									}
								})
								.filter(new Func1<Object, Boolean>() {
									@Override
									public Boolean call(Object o) {
										// Only Person objects continue, and each one is written
										// into the same card, so with several persons the card
										// ends up holding the last one.
										return o instanceof Person;
									}
								})
								.map(new Func1<Object, CheckAuthResultData>() {
									@Override
									public CheckAuthResultData call(Object person) {
										card.setPerson((Person) person);
										return card;
									}
								})
								.doOnCompleted(new Action0() {
									@Override
									public void call() {
										// After the stream ends, a card without the observe role
										// turns the check into a ResultException with code 1004;
										// otherwise the collected result codes are saved.
										if (!card.isObserveRole()) {
											subscriber.onError(new XmlParser.ResultException(1004));
										} else {
											MySafe.saveResults(context);
										}
									}
								})
								.subscribe(subscriber);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				;
	}

	@Override
	public boolean isAuthCheck() {
		return isAuthCheck;
	}

	@Override
	public Observable<List<Subagent>> updateAgents() {
		isAgentsUpdate = true;
		callbackStart(true);
		// Uses the same per-auth counting as updateBalance, with errors counted as completions,
		// but here subagents are emitted and then collected into one list.
		return Observable.create(new Observable.OnSubscribe<Subagent>() {

			// number of finished requests over all auths
			int count = 0;

			@Override
			public void call(final Subscriber<? super Subagent> subscriber) {
				final Auth[] auths = AuthManager.asArray(QiwiService.this);
				for (final Auth a : auths) {
					new AgentsRequest(QiwiService.this, a).parse().subscribeOn(Schedulers.immediate())
							.subscribe(new Subscriber<Object>() {

								@Override
								public void onCompleted() {
									count++;
									if (count == auths.length) {
										subscriber.onCompleted();
									}
									isAgentsUpdate = false;
								}

								@Override
								public void onError(Throwable e) {
									onCompleted();
								}

								@Override
								public void onNext(Object o) {
									if (o instanceof Subagent) {
										subscriber.onNext(((Subagent) o));
									}
								}
							});

				}
			}
		}).toList().doOnNext(new Action1<List<Subagent>>() {
			@Override
			public void call(List<Subagent> subagents) {
				// The merge rules match updateBalance: stored visibility is carried over by id,
				// roots are recomputed after the merge and forced visible, and the store is saved.
				if (subagents.size() > 0) {
					MySafe.Agents agents = MySafe.getAgents();
					HashMap<Integer, Subagent> subs = agents.lock();
					try {
						for (Subagent sa : subagents) {
							Subagent old = subs.get(sa.getId());
							if (old != null) {
								sa.setVisible(old.isVisible());
							}
							subs.put(sa.getId(), sa);
						}
					} finally {
						agents.unlock();
					}
					final List<Integer> roots = agents.findRoots();
					subs = agents.lock();
					try {
						for (Integer root : roots) {
							Subagent rootAgent = subs.get(root);
							rootAgent.setVisible(true);
						}
					} finally {
						agents.unlock();
					}
					MySafe.saveAgents(QiwiService.this);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).share();
	}

	@Override
	public boolean isAgentsUpdate() {
		return isAgentsUpdate;
	}

	@Override
	public Observable<Terminal> updateTerminal(final int terminalId) {
		final HashMap<Integer, Terminal> terminals = new HashMap<Integer, Terminal>();
		return Observable
				.create(new Observable.OnSubscribe<Terminal>() {
					@Override
					public void call(final Subscriber<? super Terminal> subscriber) {
						// Picks the auth that owns the stored terminal; if resolving it throws for
						// any reason, the first auth from the manager is used and the exception is
						// logged.
						final Terminal terminal = MySafe.getTerminals().get(terminalId);
						final AuthManager authManager = AuthManager.instance(QiwiService.this);
						Auth auth = authManager.get(0);
						try {
							auth = authManager.getByID(terminal.getAuthID());
						} catch (Exception e) {
							Utils.log(e);
						}
						new TerminalDetailRequest(QiwiService.this, auth, terminalId).execute().subscribeOn(Schedulers.immediate())
								.subscribe(new Subscriber<Terminal>() {

									@Override
									public void onCompleted() {
										// Completion without any terminal becomes an error, so
										// subscribers can tell an empty answer apart from success.
										if (!terminals.isEmpty()) {
											MySafe.getTerminals().syncSetTerminals(terminals.values());
											MySafe.saveTerminals(QiwiService.this);
											updateBalance(false).observeOn(Schedulers.io()).subscribe(EmptyObserver.EMPTY);
											subscriber.onCompleted();
										} else {
											subscriber.onError(new RuntimeException("no terminal info"));
										}
									}

									@Override
									public void onError(Throwable e) {
										subscriber.onError(e);
									}

									@Override
									public void onNext(Terminal terminal) {
										// Unlike updateTerminals, each detailed terminal is
										// emitted as well as collected for the store update.
										subscriber.onNext(terminal);
										terminals.put(terminal.getTerminalId(), terminal);
									}
								});
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnCompleted(new Action0() {
					@Override
					public void call() {
					}
				});
	}

	@Override
	public boolean isTerminalUpdate() {
		return false;
	}

	@Override
	public Observable<Boolean> terminalManage(int terminalId, final TerminalManageRequest.TerminalRequestElement request) {
		// The params are taken now: the element is shared, and a later withParams replaces them.
		final ReqParams params = request.reqParams();
		callbackStart(true);
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(final Subscriber<? super Boolean> subscriber) {
				Auth[] auths = AuthManager.asArray(QiwiService.this);
				// Starts with the first auth and switches to any auth whose id matches the request
				// params; if several match, the last one wins.
				Auth usedAuth = auths[0];
				for (Auth a : auths) {
					if (a.getId() == params.authId) {
						usedAuth = a;
					}
				}

				new TerminalManageRequest(QiwiService.this, usedAuth, request, params)
						.parse()
						.subscribeOn(Schedulers.immediate())
						.subscribe(new Subscriber<Object>() {
							@Override
							public void onCompleted() {
								// Success and failure are both turned into a single Boolean
								// followed by completion, so subscribers never receive an error.
								subscriber.onNext(true);
								subscriber.onCompleted();
							}

							@Override
							public void onError(Throwable e) {
								subscriber.onNext(false);
								subscriber.onCompleted();
							}

							@Override
							public void onNext(Object o) {
							}
						});
			}
		}).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Boolean>() {
			@Override
			public void call(Boolean bool) {
				// Placed after observeOn, so the toast is shown on the main thread.
				Toast.makeText(QiwiService.this, bool ? R.string.terminal_request_result_ok : R.string.terminal_request_result_error, Toast.LENGTH_SHORT).show();
			}
		}).subscribeOn(Schedulers.io()).share();
	}

	// SECTION: INTERNAL REQUESTS

	private Observable<List<Person>> checkPersons() {
		// Tells callbacks that a non-user load has started as soon as the pipeline is built.
		callbackStart(false);
		final Auth[] auths = AuthManager.asArray(this);
		return Observable.create(new Observable.OnSubscribe<Person>() {

			// number of finished requests over all auths
			int count = 0;

			@Override
			public void call(final Subscriber<? super Person> subscriber) {
				for (final Auth a : auths) {
					final PersonInfoRequest req = new PersonInfoRequest(QiwiService.this, a);
					req.parse().subscribeOn(Schedulers.immediate())
							.subscribe(new Subscriber<Object>() {

								@Override
								public void onCompleted() {
									count++;
									if (count == auths.length) {
										subscriber.onCompleted();
									}
								}

								@Override
								public void onError(Throwable e) {
									onCompleted();
								}

								@Override
								public void onNext(Object o) {
									// Each person is tagged with the auth of the request that
									// produced it; this is needed below to set the restriction
									// flag and to save under that auth's id.
									if (o instanceof Person) {
										((Person) o).mAuth = req.getAuth();
										subscriber.onNext(((Person) o));
									}
								}
							});

				}
			}
		}).toList().doOnNext(new Action1<List<Person>>() {
			@Override
			public void call(List<Person> persons) {
				for (Person p : persons) {
					// For each person, the auth's restricted flag is set from the person, and the
					// person is saved keyed by that auth's id.
					p.mAuth.setRestricted(p.isRestricted());
					p.save(getServiceContext(), p.mAuth.getId());
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).share();
	}

	// SECTION: UTILITES

	@Override
	public Context getServiceContext() {
		return this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing running before the notify means the woken loop exits instead of ticking again.
		running = false;
		synchronized (sync) {
			sync.notify();
		}

	}

	/**
	 * Binder returned by onBind; callers in the same process use getService to reach this instance
	 * directly.
	 */
	public class LocalBinder extends Binder {

		public IService getService() {

			Logs.i(this, "getService " + QiwiService.this);

			return QiwiService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logs.i(this, this + " onBind " + intent);
		return mBinder;
	}

	// SECTION: PERIODIC TASKS

	private void onPeriod() {
		// Full terminal refresh, which on success also refreshes balances.
		updateTerminals(false).subscribe(EmptyObserver.EMPTY);
	}

	private void onTick() {
		// Regroups terminals and updates the widget text first, then pings the listeners.
		checkTerminals();
		callbackPing();
	}

	private void checkTerminals() {
		final int terminalCount = MySafe.getTerminals().size();
		final ObserveGroup unworking = GroupsAdapter.getGroupById(R.string.groups_unworking);
		final ObserveGroup stopped = GroupsAdapter.getGroupById(R.string.groups_stopped);
		final ObserveGroup noSignalLongTime = GroupsAdapter.getGroupById(R.string.groups_no_signal_long_time);
		// The copies taken before updateGroups hold the previous unworking and stopped terminals,
		// and the copies taken after it hold the new ones; the two sets are compared to decide on
		// a notification.
		final Collection<Terminal> oldTerminals = new HashSet<Terminal>();
		oldTerminals.addAll(unworking.iterableCopy());
		oldTerminals.addAll(stopped.iterableCopy());

		GroupsAdapter.updateGroups();

		final Collection<Terminal> newTerminals = new HashSet<Terminal>();
		newTerminals.addAll(unworking.iterableCopy());
		newTerminals.addAll(stopped.iterableCopy());

		final int reportingCount = terminalCount - noSignalLongTime.size();
		final int unworkingCount = newTerminals.size();
		// This is the share of non-working terminals among those still reporting. For example, 100
		// terminals with 10 long without signal gives reportingCount = 90, and 5 non-working gives
		// 500 / 90 = 5, which shows the red icon because it is above 3. The reportingCount != 0
		// guard avoids dividing by zero when every terminal is silent.
		final int unworkingPercent = (reportingCount != 0 ? (unworkingCount * 100) / reportingCount : 0);
		setShared("widget.terminals", getString(R.string.unworked, String.valueOf(unworkingCount)));
		QiwiWidget.updateWidget(this);
		if (Safe.getBoolean("key_notify_enabled", false)) {
			// A notification is posted only when enabled and only when the set of unworking or
			// stopped terminals has changed, so an unchanged state is not reported again.
			if (!oldTerminals.equals(newTerminals)) {
				showNotification(getString(R.string.notify_ticker, String.valueOf(unworkingCount)), !(unworkingPercent <= 3));
			}
		}
	}

	private void setShared(String key, String value) {
		synchronized (sharedSync) {
			// Both preference helpers use the same private file named after this class; apply
			// writes asynchronously.
			SharedPreferences sp = getSharedPreferences(QiwiService.class.getCanonicalName(), MODE_PRIVATE);
			sp.edit().putString(key, value).apply();
		}
	}

	@Override
	public String getShared(String key, String def) {
		synchronized (sharedSync) {
			SharedPreferences sp = getSharedPreferences(QiwiService.class.getCanonicalName(), MODE_PRIVATE);
			return sp.getString(key, def);
		}
	}

	// TIMELINE
	private final int mTickPeriod = 1000 * 5;
	/**
	 * Twelve ticks of 5000 ms make one minute, which converts the interval preference from minutes
	 * into a tick count.
	 */
	private final int mTicksPerMinute = 12;
	private int mTickCount = 0;

	@Override
	public void run() {
		Logs.i(this, "run " + this);
		// On start, payments are preloaded with default params for the first auth, but only when
		// no payment search has finished yet, at least one auth exists and the isLarge resource
		// flag is true.
		if (mLastPayments == null && !AuthManager.instance(this).isEmpty() && getResources().getBoolean(R.bool.isLarge)) {
			final PaymentSearchParams psp = PaymentSearchParams.createDefault(AuthManager.asArray(this)[0]);
			searchPayments(psp).subscribe(EmptyObserver.EMPTY);
		}
		// Runs one terminal refresh immediately, before the first tick.
		updateTerminals(false).subscribe(EmptyObserver.EMPTY);
		while (running) {
			// Read on every pass, so a changed interval preference takes effect without a restart;
			// the default is 6 minutes.
			final int mins = Safe.getInteger("key_timeout_network_interval", 6);
			try {
				synchronized (sync) {
					// Wait with a timeout so the loop ticks every period. onDestroy notifies this
					// lock, which lets the loop see running == false at once instead of after a
					// full tick.
					sync.wait(mTickPeriod);
				}
			} catch (Exception e) {
				Utils.log(e);
			}
			onTick();

			// The post-increment compares the old count. With the default 6 minutes the threshold
			// is 72, so onPeriod fires when the old count is 73, which is the 74th tick and about
			// 370 seconds after the previous reset; counting then restarts from 0.
			if (mTickCount++ > mins * mTicksPerMinute) {
				try {
					// A failing refresh is logged so that the loop keeps running.
					onPeriod();
				} catch (Exception e) {
					Utils.log(e);
				}
				mTickCount = 0;
			}
		}
		// Clearing the thread lets checkAndRestart start a new loop, and stopSelf then stops the
		// service.
		serviceThread = null;
		Logs.i(this, "stop service");
		stopSelf();
	}

	@Override
	public void showNotification(String text, boolean showRedIcon) {
		// Calc defaults mask
		int mask = 0;
		// Sound, vibration and lights each default to on when their preference is unset.
		if (Safe.getBoolean("key_notify_sound", true)) {
			mask |= Notification.DEFAULT_SOUND;
		}
		if (Safe.getBoolean("key_notify_vibro", true)) {
			mask |= Notification.DEFAULT_VIBRATE;
		}
		if (Safe.getBoolean("key_notify_light", true)) {
			mask |= Notification.DEFAULT_LIGHTS;
		}
		// With all three flags on, DEFAULT_ALL is used instead of the combined mask; with only
		// sound and lights, for example, the mask stays DEFAULT_SOUND | DEFAULT_LIGHTS.
		if (mask == (Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)) {
			mask = Notification.DEFAULT_ALL;
		}

		// Creating intent
		if (AuthManager.asArray(this).length != 0) {
			final Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// notification
			final Notification notif = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.notify_small).setTicker(text).setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.app_name)).setContentText(text).setDefaults(mask).setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), showRedIcon ? R.drawable.notify_large_red : R.drawable.notify_large)).build();
			// Auto-cancel removes the notification when it is tapped; the fixed id passed to
			// notify on the next line makes each new notification replace the previous one.
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(123123123, notif);
		}
	}
}
