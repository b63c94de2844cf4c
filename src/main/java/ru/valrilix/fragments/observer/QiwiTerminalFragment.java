/*
 * Shows one terminal's details, which the terminal builds as its own view, and offers requests and
 * commands for it. The terminal arrives either as a Serializable under "trm" or as an int key
 * under "itrm", which is looked up in MySafe.getTerminals(). A service connection and the swipe
 * gesture both call service.updateTerminal and redraw when it finishes. These subscriptions are
 * collected and unsubscribed in onPause. The menu starts QiwiTerminalRequestActivity for logs,
 * processes and Z-report, and sends soft restart, restart or switch-off through terminalManage
 * after a confirmation dialog.
 */
package ru.valrilix.fragments.observer;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.activities.QiwiTerminalRequestActivity;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.fragments.cmn.MainFragment;
import ru.valrilix.service.IService;
import ru.valrilix.service.rx.TerminalManageRequest;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.Logs;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings ("UnusedDeclaration")
public class QiwiTerminalFragment
		extends MainFragment
		implements SwipeRefreshLayout.OnRefreshListener {

	// Collects the updateTerminal subscriptions; clear() in onPause unsubscribes them and leaves
	// the container usable after the next resume.
	private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
	// Resolved in onCreateView and null when neither argument yields a terminal; the menu and the
	// refresh paths check for this.
	private Terminal               trm;

	public static QiwiTerminalFragment newInstance (Terminal terminal) {
		QiwiTerminalFragment fragment = new QiwiTerminalFragment();
		final Bundle args = new Bundle();
		args.putSerializable("trm", terminal);
		fragment.setArguments(args);
		return fragment;
	}

	// Stores only the key; onCreateView uses it when no "trm" argument is present.
	public static QiwiTerminalFragment newInstance (int terminal) {
		QiwiTerminalFragment fragment = new QiwiTerminalFragment();
		final Bundle args = new Bundle();
		args.putInt("itrm", terminal);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume () {
		super.onResume();
		setHasOptionsMenu(true);
		setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected String title () {
		return getString(R.string.trm_detail_title);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A serialized terminal takes priority. Otherwise the "itrm" key is used, and
		// Bundle.getInt gives 0 when that key is absent.
		trm = (Terminal) getArguments().getSerializable("trm");
		if (trm == null) {
			trm = MySafe.getTerminals().get(getArguments().getInt("itrm"));
		}
		setListVisible(false);
		setProgressVisible(false);
		View view;
		// An empty TextView stands in when the terminal is unknown or the fragment is detached, so
		// the method never returns null.
		if (trm == null || getActivity() == null) {
			view = new TextView(container.getContext());
		} else {
			Logs.i(this,
					"id = " + trm.getAuthID() + ", auth = " +
							AuthManager.instance(getActivity()).getByID(trm.getAuthID()));
			// The terminal builds its own detail view and receives this fragment, an
			// OnRefreshListener, as an argument.
			view = trm.buildDetailView(getActivity(), this);
		}
		return view;
	}

	@Override
	protected void ping () {
		super.ping();
		// Each ping redraws the details and sets the swipe indicator to whether the service is
		// currently updating a terminal.
		if (trm != null) {
			trm.getViewBuilder().refresh(getActivity());
			trm.getViewBuilder().setSwiped(getService().isTerminalUpdate());
		}
	}

	public void onRefresh () {
		// Without a network nothing is requested; checkNetworkAndMessage tells the user. Nor before
		// the service has connected, which refreshes once it does.
		if (trm != null && Utils.checkNetworkAndMessage(getActivity()) && getService() != null) {
			Subscription subscription = getService()
					.updateTerminal((int) trm.getId())
					.subscribe(new FinishObserver() {
						@Override
						public void onFinish () {
							// Checked again because the callback can arrive after the fragment has
							// detached.
							if (trm != null && getActivity() != null) {
								trm.getViewBuilder()
										.refresh(getActivity());
							}
						}
					});
			mCompositeSubscription.add(subscription);
		}
	}

	@Override
	public void onPause () {
		// The indicator is reset here because clearing the subscriptions below means no finish
		// callback will redraw the view.
		if (trm != null) {
			trm.getViewBuilder().setSwiped(false);
		}
		mCompositeSubscription.clear();
		Log.i("TERMINAL", "onPause");
		super.onPause();
	}

	@Override
	protected void onServiceConnect (IService service) {
		super.onServiceConnect(service);
		// Each service connection triggers one terminal update.
		onRefresh();
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// A terminal that can't be found offers no requests or commands.
		if (trm == null) {
			return;
		}
		// Adds six items in group 2. onOptionsItemSelected matches item ids against these string
		// resource ids.
		initMenu(menu, 2, 11, R.string.terminal_request_menu_logs, R.drawable.get_log_file, false);
		initMenu(menu, 2, 12, R.string.terminal_request_menu_process, R.drawable.get_process_list, false);
		initMenu(menu, 2, 13, R.string.terminal_request_menu_zreport, R.drawable.get_z_report, false);
		initMenu(menu, 2, 14, R.string.terminal_request_menu_softrestart, R.drawable.soft_reload, false);
		initMenu(menu, 2, 15, R.string.terminal_request_menu_restart, R.drawable.terminal_reload, false);
		initMenu(menu, 2, 16, R.string.terminal_request_menu_switchoff, R.drawable.terminal_off, false);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// trm is non-null here, because the items only exist when onCreateOptionsMenu found a
		// terminal.
		switch (item.getItemId()) {
			case R.string.terminal_request_menu_logs:
				QiwiTerminalRequestActivity.startLogRequest(getActivity(), (int) trm.getId());
				break;
			case R.string.terminal_request_menu_zreport:
				QiwiTerminalRequestActivity.startZReportRequest(getActivity(), (int) trm.getId());
				break;
			case R.string.terminal_request_menu_process:
				QiwiTerminalRequestActivity.startProcessRequest(getActivity(), (int) trm.getId());
				break;
			case R.string.terminal_request_menu_softrestart:
				// Commands that change the terminal's state check the network before asking for
				// confirmation. The dialog's click sends the command, and its finish callback does
				// nothing; without a network the item reports not handled.
				if (Utils.checkNetworkAndMessage(getActivity())) {
					Utils.showDialog(
							getActivity(),
							getString(R.string.terminal_request_menu_softrestart_q, trm.getName()),
							new View.OnClickListener() {
								@Override
								public void onClick (View view) {
									getService().terminalManage((int) trm.getId(),
											TerminalManageRequest.TerminalRequestElement.softRestart.withParams(trm.prepare()))
											.subscribe(new FinishObserver() {
												@Override
												public void onFinish () {
												}
											});
								}
							}
					);
				} else {
					return false;
				}
				break;
			case R.string.terminal_request_menu_restart:
				// Same confirm-then-send flow as the soft restart, with a hard restart.
				if (Utils.checkNetworkAndMessage(getActivity())) {
					Utils.showDialog(
							getActivity(),
							getString(R.string.terminal_request_menu_restart_q, trm.getName()),
							new View.OnClickListener() {
								@Override
								public void onClick (View view) {
									getService().terminalManage((int) trm.getId(),
											TerminalManageRequest.TerminalRequestElement.hardRestart.withParams(trm.prepare()))
											.subscribe(new FinishObserver() {
												@Override
												public void onFinish () {
												}
											});
								}
							}
					);
				} else {
					return false;
				}
				break;
			case R.string.terminal_request_menu_switchoff:
				// Same confirm-then-send flow, switching the terminal off.
				if (Utils.checkNetworkAndMessage(getActivity())) {
					Utils.showDialog(
							getActivity(),
							getString(R.string.terminal_request_menu_switchoff_q, trm.getName()),
							new View.OnClickListener() {
								@Override
								public void onClick (View view) {
									getService().terminalManage((int) trm.getId(),
											TerminalManageRequest.TerminalRequestElement.switchOff.withParams(trm.prepare()))
											.subscribe(new FinishObserver() {
												@Override
												public void onFinish () {
												}
											});
								}
							}
					);
				} else {
					return false;
				}
				break;
		}
		// Handled items still fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart () {
		// Reports this screen under a fixed name each time the fragment starts.
		super.onStart();
		((QiwiActivity) getActivity()).trackView("Terminal details");
	}

}
