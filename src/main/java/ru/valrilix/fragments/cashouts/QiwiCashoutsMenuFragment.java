/*
 * Drives a cashout search form whose criteria (auth, period, terminal) live in the adapter.
 * Tapping a row opens a selector activity seeded with the current value, and onActivityResult
 * writes the chosen value back into the adapter. A pull-to-refresh checks the network, then runs
 * searchCashouts on the bound service with the adapter's params. When the search finishes, the
 * fragment reads the service's last results and shows the list fragment: in the details pane on
 * two-pane layouts, or pushed over the master pane otherwise. On reconnect the swipe spinner is
 * restored from the service's own "search running" flag.
 */
package ru.valrilix.fragments.cashouts;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.Collection;

import ru.valrilix.R;
import ru.valrilix.activities.cmn.FragmentedActivity;
import ru.valrilix.activities.cmn.QiwiActivity;
import ru.valrilix.activities.utils.AuthSelectorActivity;
import ru.valrilix.activities.utils.PeriodSelectorActivity;
import ru.valrilix.activities.utils.TerminalSelectorActivity;
import ru.valrilix.adapters.CashoutMenuAdapter;
import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.reqparams.CashoutSearchParams;
import ru.valrilix.data.xmlobjects.Cashout;
import ru.valrilix.fragments.cmn.QiwiSwipedMenuFragment;
import ru.valrilix.service.IService;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.Utils;
import ru.valrilix.utils.periods.Period;

public class QiwiCashoutsMenuFragment extends QiwiSwipedMenuFragment<Collection<Cashout>,CashoutMenuAdapter> {


    /**
     * Visibility flags are set before any view exists: the MainFragment setters only store the
     * flag while getView() is null, and onCreateView applies it later. setRetainInstance keeps
     * this instance and its fields across activity recreation.
     */
    public static QiwiCashoutsMenuFragment newInstance(){
        final QiwiCashoutsMenuFragment f=new QiwiCashoutsMenuFragment();
        f.setProgressVisible(false);
        f.setSearchVisible(false);
        f.setListVisible(true);
        f.setHeaderVisible(false);//header visible and title
        f.setCustomVisible(false);

        f.setRetainInstance(true);

        return f;
    }

    @Override
    protected void onServiceConnect(IService s) {
        super.onServiceConnect(s);
        // A search started before the activity was recreated still shows as running, because the
        // spinner follows the service's flag, not local state.
        setSwipeRefreshing(s.isCashoutsSearch());
    }

    @Override
    public CashoutMenuAdapter createAdapter() {
        return new CashoutMenuAdapter(getActivity());
    }

    @Override
    public Fragment createDetailFragment(){
        return QiwiCashoutsListFragment.newInstance();
    }

    @Override
    public int getNotFoundString(){
        return R.string.cashouts_not_found;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id){
        // The row id, not its position, picks the action. The same MENU_ constants are reused as
        // request codes so onActivityResult can route each reply.
        switch ((int)id){
            case CashoutMenuAdapter.MENU_AUTH:
                startActivityForResult(new Intent(getActivity(),AuthSelectorActivity.class),CashoutMenuAdapter.MENU_AUTH);
                break;
            case CashoutMenuAdapter.MENU_PERIOD:
                final Intent sact=new Intent(getActivity(),PeriodSelectorActivity.class);
                final Period period=getAdapter().getPeriod();
                // The current period is sent under "period" so the selector can preselect it; the
                // result comes back under the same key.
                sact.putExtra("period",period);
                startActivityForResult(sact,CashoutMenuAdapter.MENU_PERIOD);
                break;
            case CashoutMenuAdapter.MENU_TERMINAL:
                final Intent sact2=new Intent(getActivity(),TerminalSelectorActivity.class);
                final int terminalId=getAdapter().getTerminal();
                sact2.putExtra("terminal",terminalId);
                startActivityForResult(sact2,CashoutMenuAdapter.MENU_TERMINAL);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes the adapter, so a cancelled selector leaves the criteria as they
        // were.
        switch (requestCode){
            case CashoutMenuAdapter.MENU_AUTH:
                if (resultCode == Activity.RESULT_OK){
                    // A missing "authId" reads as 0. An id the AuthManager doesn't know yields
                    // null, and the current auth is kept.
                    final Auth a= AuthManager.instance(getActivity()).getByID(data.getIntExtra("authId", 0));
                    if (a != null){
                        getAdapter().setAuth(a);
                    }
                }
                break;
            case CashoutMenuAdapter.MENU_PERIOD:
                if (resultCode == Activity.RESULT_OK){
                    getAdapter().setPeriod((Period) data.getSerializableExtra("period"));
                }
                break;
            case CashoutMenuAdapter.MENU_TERMINAL:
                if (resultCode == Activity.RESULT_OK){
                    // A missing "terminal" extra is read as 0 and stored as the terminal.
                    getAdapter().setTerminal(data.getIntExtra("terminal",0));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // The spinner is cleared first so that a failed network check leaves it off; only a
        // passing check turns it back on.
        setSwipeRefreshing(false);
        if (Utils.checkNetworkAndMessage(getActivity())) {

            setSwipeRefreshing(true);
            ((QiwiActivity)getActivity()).event("button","Поиск инкассаций",null);

            // Start time, used to report the elapsed milliseconds alongside the result count in
            // the analytics event.
            final long start=System.currentTimeMillis();

            // The cast requires the adapter's params to be CashoutSearchParams.
            getService().searchCashouts((CashoutSearchParams)getAdapter().getParams()).subscribe(new FinishObserver() {
                @Override
                public void onFinish() {
                    setSwipeRefreshing(false);
                    // Nothing is shown once the form has been left.
                    if (getActivity()==null) return;
                    // Results are not passed to the observer; they are read from the service's
                    // cache of the last search.
                    final Collection<Cashout> cashouts=getService().getLastCashouts();
                    ((QiwiActivity)getActivity()).event("result","Найдено инкассаций",cashouts.size()+"",System.currentTimeMillis()-start);

                    // On two-pane layouts the details pane is replaced even when nothing was
                    // found, so results from an earlier search don't stay on screen.
                    if (((FragmentedActivity)getActivity()).hasDetails()){
                        final int viewId = ((FragmentedActivity)getActivity()).getDetailsId();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(viewId, createDetailFragment());
                        ft.commitAllowingStateLoss();
                    }
                    // Empty results only show a toast. Non-empty results in single-pane mode
                    // replace the form in the master container and go on the back stack, so Back
                    // returns to the form. commitAllowingStateLoss is used because this callback
                    // can arrive after state was saved.
                    if (cashouts.isEmpty()){
                        Utils.toast(getActivity(),getNotFoundString(),Toast.LENGTH_LONG);
                    }else{
                        if (! ((FragmentedActivity)getActivity()).hasDetails()){
                            // transaction changing fragment
                            final int viewId = ((FragmentedActivity)getActivity()).getMasterId();
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(viewId, createDetailFragment());
                            // add transaction to back stack
                            ft.addToBackStack(null);
                            ft.commitAllowingStateLoss();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The base observer handles the error first; the spinner is then cleared so it
                    // doesn't stay on after a failure.
                    super.onError(e);
                    setSwipeRefreshing(false);
                }
            });
        }


    }

    @Override
    protected String title() {
        // Picked up by MyFragment.onResume to set the activity title.
        return getString(R.string.observer_activity_tab_cashouts_name);
    }
}
