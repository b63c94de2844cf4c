/*
 * Base fragment that starts and binds QiwiService from onStart to onStop, keeps the binder's
 * service in mService and calls onServiceConnect once it arrives. It also offers a slide-out exit
 * animation switched by the "mAnim" argument, menu and action-bar helpers, a title set on resume,
 * and a CompositeSubscription that is cleared on each pause.
 */
package ru.valrilix.fragments.cmn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ru.valrilix.R;
import ru.valrilix.service.IService;
import ru.valrilix.service.QiwiService;
import ru.valrilix.utils.Logs;
import ru.valrilix.utils.Utils;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class MyFragment extends Fragment{
    private IService mService;
    /**
     * mService is null before connection and after disconnection, so getService() can return null.
     * A connection that arrives while detached is ignored.
     */
    protected final ServiceConnection sc=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (getActivity() != null){
                Logs.i(this, "onServiceConnected");
                // The cast requires the service to hand back its local binder.
                mService = ((QiwiService.LocalBinder)service).getService();
                onServiceConnect(mService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };
    protected final IService getService(){
        return mService;
    }
    protected void onServiceConnect(IService s){}

    @Override
    public void onStart() {
        super.onStart();
        // The service is started as well as bound, so it keeps running after this fragment
        // unbinds.
        getActivity().startService(new Intent(getActivity(), QiwiService.class));
        getActivity().bindService(new Intent(getActivity(), QiwiService.class), sc, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        getActivity().unbindService(sc);
        super.onStop();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The custom exit animation is used only when leaving, with no animation resource given,
        // and with "mAnim" set true.
        if (!enter && nextAnim == 0){
            if (getArguments() != null && getArguments().getBoolean("mAnim", false)){
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_right_exit);
            }
        }
        return super.onCreateAnimation(transit,enter,nextAnim);
    }

    public void setAnimated(boolean anim){
        // Existing arguments are reused so other keys are kept when the flag is added.
        Bundle b = getArguments();
        if (b == null){
            b = new Bundle();
        }
        b.putBoolean("mAnim",anim);
        setArguments(b);
    }

    protected final void setMenuProgress(MenuItem mi,boolean progress_as_icon){
        if (mi != null && getActivity() != null){
            // true replaces the item's icon with an inflated progress bar; false removes the
            // action view so the icon shows again.
            MenuItemCompat.setActionView(mi,progress_as_icon?
                            LayoutInflater.from(getActivity()).inflate(R.layout.progressbar,null,false):
                            null
            );
        }
    }

    protected final MenuItem initMenu(Menu m,int group,int order,int title,int image,boolean progress_as_icon){
        // The title resource id also serves as the item id, so handlers compare getItemId() with
        // that resource. Group 0 items show if there is room; any other group goes to the
        // overflow.
        final MenuItem mi = m.add(group, title, order, title );
        mi.setIcon(image);
        mi.setVisible(true);
        MenuItemCompat.setShowAsAction(mi, group==0 ? MenuItemCompat.SHOW_AS_ACTION_IF_ROOM:MenuItemCompat.SHOW_AS_ACTION_NEVER);
        setMenuProgress(mi,progress_as_icon);
        return mi;
    }

    protected final void setDisplayHomeAsUpEnabled(boolean flag){
        if (getActivity() != null){
            final ActionBar b=((AppCompatActivity)getActivity()).getSupportActionBar();
            if (b != null){
                b.setDisplayHomeAsUpEnabled(flag);
                b.setHomeButtonEnabled(flag);
            }
        }
    }

    /**
     * Override to using app title
     */
    protected String title(){
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        final String t=title();
        // The title is changed only when a subclass returns non-null. A NullPointerException, for
        // example from a missing activity, is logged and swallowed.
        if (t != null){
            try{
                getActivity().setTitle(t==null ? getString(R.string.app_name):t);
            }catch(NullPointerException ne){
                Utils.log(ne);
            }
        }
    }

    /**
     * Subscriptions passed to add are unsubscribed on every pause; clear leaves the composite
     * usable for later adds.
     */
    private final CompositeSubscription mSubscription =new CompositeSubscription();

    protected void add(Subscription s){
        mSubscription.add(s);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSubscription.clear();
    }
}
