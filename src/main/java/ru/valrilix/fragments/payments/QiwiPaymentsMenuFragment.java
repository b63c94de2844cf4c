/*
 * Edits payment search parameters in a menu list and then runs the search. Each menu click opens a
 * selector activity or a text editor with the current value, using the menu id as the request
 * code. onActivityResult writes each OK result back into the adapter. A refresh sends the
 * adapter's parameters to the service. When the search completes, it reads the service's last
 * payments and either shows a not-found toast or opens the payment list, in the details pane or in
 * place of the menu.
 */
package ru.valrilix.fragments.payments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.Collection;
import java.util.List;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.activities.utils.AuthSelectorActivity;
import ru.valrilix.activities.utils.PeriodSelectorActivity;
import ru.valrilix.activities.utils.ProviderSelectorActivity;
import ru.valrilix.activities.utils.TerminalSelectorActivity;
import ru.valrilix.activities.utils.TextEditActivity;
import ru.valrilix.adapters.PaymentMenuAdapter;
import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.reqparams.PaymentSearchParams;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.fragments.cmn.QiwiSwipedMenuFragment;
import ru.valrilix.service.IService;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;
import ru.valrilix.utils.periods.Period;
import ru.valrilix.xmla.XmlParser;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class QiwiPaymentsMenuFragment extends QiwiSwipedMenuFragment<Collection<Payment>, PaymentMenuAdapter>
{
    public static QiwiPaymentsMenuFragment newInstance()
    {
        QiwiPaymentsMenuFragment f = new QiwiPaymentsMenuFragment();
        f.setProgressVisible(false);
        f.setSearchVisible(false);
        f.setListVisible(true);
        f.setHeaderVisible(false);
        f.setCustomVisible(false);
        // The instance is retained across activity recreation, so this fragment object and the
        // state it holds outlive a configuration change.
        f.setRetainInstance(true);

        return f;
    }

    @Override
    protected void onServiceConnect(IService service)
    {
        super.onServiceConnect(service);
        // A search started before the activity was recreated may still be running, so the
        // indicator follows isPaymentsSearch on every reconnect.
        setSwipeRefreshing(service.isPaymentsSearch());
    }

    @Override
    public PaymentMenuAdapter createAdapter()
    {
        return new PaymentMenuAdapter(getActivity());
    }

    @Override
    public Fragment createDetailFragment()
    {
        return QiwiPaymentsListFragment.newInstance();
    }

    @Override
    public int getNotFoundString()
    {
        return R.string.payments_not_found;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Menu item ids double as request codes for the selector activities
        switch ((int) id)
        {
            case PaymentMenuAdapter.MENU_AUTH:
                startActivityForResult(new Intent(getActivity(), AuthSelectorActivity.class), PaymentMenuAdapter.MENU_AUTH);
                break;

            case PaymentMenuAdapter.MENU_PERIOD:
                Intent periodSelect = new Intent(getActivity(), PeriodSelectorActivity.class);
                // Time display is turned on for the period before it is passed to the selector.
                Period period = getAdapter().getPeriod();
                period.setShowTime(true);
                periodSelect.putExtra("period", period);
                startActivityForResult(periodSelect, PaymentMenuAdapter.MENU_PERIOD);
                break;

            case PaymentMenuAdapter.MENU_TERMINAL:
                Intent terminalSelect = new Intent(getActivity(), TerminalSelectorActivity.class);
                int terminal = getAdapter().getTerminal();
                terminalSelect.putExtra("terminal", terminal);
                startActivityForResult(terminalSelect, PaymentMenuAdapter.MENU_TERMINAL);
                break;

            case PaymentMenuAdapter.MENU_PHONE:
                // Phone and txn share the text editor and differ only in the boolean flag; the
                // edited text comes back in the "res" extra.
                TextEditActivity.startForResult(this, getString(R.string.menu_any_phone), getAdapter().getPhone(), false, PaymentMenuAdapter.MENU_PHONE);
                break;

            case PaymentMenuAdapter.MENU_TXN:
                TextEditActivity.startForResult(this, getString(R.string.menu_any_txn), getAdapter().getTxn(), true, PaymentMenuAdapter.MENU_TXN);
                break;

            case PaymentMenuAdapter.MENU_PROVIDER:
                Intent ProviderSelect = new Intent(getActivity(), ProviderSelectorActivity.class);
                int provider = getAdapter().getProvider();
                ProviderSelect.putExtra("provider", provider);
                startActivityForResult(ProviderSelect, PaymentMenuAdapter.MENU_PROVIDER);
                break;

            case PaymentMenuAdapter.MENU_ONLY_PAYMENTS:
                // This item needs no activity; each click flips the flag in the adapter.
                getAdapter().setPayments(!getAdapter().getPayments());
                break;


            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The base class sees every result first; unknown request codes reach default and change
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case PaymentMenuAdapter.MENU_AUTH:
                if (resultCode == Activity.RESULT_OK)
                {
                    // A missing authId extra defaults to 0, and an id that AuthManager cannot find
                    // gives null, which leaves the current auth unchanged.
                    Auth auth = AuthManager.instance(getActivity()).getByID(data.getIntExtra("authId", 0));
                    if (auth != null) getAdapter().setAuth(auth);
                }
                break;

            case PaymentMenuAdapter.MENU_PERIOD:
                if (resultCode == Activity.RESULT_OK) getAdapter().setPeriod((Period) data.getSerializableExtra("period"));
                break;

            case PaymentMenuAdapter.MENU_TERMINAL:
                // A missing terminal or provider extra defaults to 0, and that 0 is stored as the
                // new value.
                if (resultCode == Activity.RESULT_OK) getAdapter().setTerminal(data.getIntExtra("terminal", 0));
                break;

            case PaymentMenuAdapter.MENU_PHONE:
                if (resultCode == Activity.RESULT_OK) getAdapter().setPhone(data.getStringExtra("res"));
                break;

            case PaymentMenuAdapter.MENU_TXN:
                if (resultCode == Activity.RESULT_OK) getAdapter().setTxn(data.getStringExtra("res"));
                break;

            case PaymentMenuAdapter.MENU_PROVIDER:
                if (resultCode == Activity.RESULT_OK) getAdapter().setProvider(data.getIntExtra("provider", 0));
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh()
    {
        // The indicator is reset first, so the spinner from the swipe gesture is cleared when the
        // network check fails.
        setSwipeRefreshing(false);

        if (Utils.checkNetworkAndMessage(getActivity()))
        {
            // Show progress
            setSwipeRefreshing(true);
            ((QiwiActivity) getActivity()).event("button", "Поиск платежей", null);

            // The start time lets the result event report how many milliseconds the search took,
            // along with the number of payments found.
            final long startTime = System.currentTimeMillis();
            // Only the observation thread is set here, so every callback below runs on the main
            // thread.
            getService().searchPayments((PaymentSearchParams)getAdapter().getParams())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Payment>>()
                    {
                        @Override
                        public void onCompleted()
                        {
                            // The results are read from the service, not from onNext, which
                            // ignores its data. Nothing is shown once the form has been left.
                            setSwipeRefreshing(false);
                            if (getActivity() == null) return;
                            // Hide progress
                            Collection<Payment> payments = getService().getLastPayments();
                            ((QiwiActivity) getActivity()).event("result", "Найдено платежей", "" + payments.size(), System.currentTimeMillis() - startTime);

                            // When hasDetails is true, the details pane always gets a fresh list,
                            // even for an empty result, so results from an earlier search are
                            // replaced.
                            if (((FragmentedActivity) getActivity()).hasDetails())
                            {
                                int id = ((FragmentedActivity) getActivity()).getDetailsId();
                                FragmentManager fm = getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(id, createDetailFragment());
                                ft.commitAllowingStateLoss();
                            }

                            // An empty result only shows a toast. Otherwise, when hasDetails is
                            // false, the list replaces the menu in the master container and goes
                            // on the back stack, so Back returns to the menu.
                            if (payments.isEmpty())
                            {
                                Utils.toast(getActivity(), getNotFoundString(), Toast.LENGTH_LONG);
                            }
                            else
                            {
                                if (!((FragmentedActivity) getActivity()).hasDetails())
                                {
                                    int id = ((FragmentedActivity) getActivity()).getMasterId();
                                    FragmentManager fm = getFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    ft.replace(id, createDetailFragment());
                                    ft.addToBackStack(null);
                                    ft.commitAllowingStateLoss();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            // The error is logged and the spinner cleared before the activity
                            // check, so both happen even after the form has been left.
                            Utils.log(e);
                            setSwipeRefreshing(false);
                            if (getActivity() == null) return;
                            // Service result errors are shown through their code's text from the
                            // MySafe results table; any other error shows its exception message,
                            // which may be null.
                            if (e instanceof XmlParser.ResultException)
                            {
                                String message = MySafe.getResults().getResult(getActivity(), ((XmlParser.ResultException) e).getCode());
                                Utils.toast(getActivity(), message, Toast.LENGTH_LONG);
                            }
                            else
                                Utils.toast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                        }

                        // Left empty because onCompleted reads the results from the service.
                        @Override
                        public void onNext(List<Payment> payments)
                        {

                        }
                    });
        }
    }

    @Override
    protected String title()
    {
        return getString(R.string.observer_activity_tab_payments_name);
    }
}
