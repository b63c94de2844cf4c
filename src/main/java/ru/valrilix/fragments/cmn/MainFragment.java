/*
 * Base content fragment that inflates a plain or a swipe-refresh layout and manages five parts:
 * header, progress bar, search field, list and custom area. Each part's visibility flag can be set
 * before or after the view exists and is carried through saved state under the VISIBLE_ keys. On
 * service connect it registers itself as a loader callback and unregisters on stop. Loader-started
 * and ping notifications are forwarded to the UI thread through the overridable hooks
 * onLoaderStarted and ping. Subclasses pick the layout via isSwiped or layoutViewForFragment and
 * reach the list, custom area and search text through accessors.
 */
package ru.valrilix.fragments.cmn;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ru.valrilix.R;
import ru.valrilix.service.IService;
import ru.valrilix.service.QiwiObserveLoader.cmn.IRegCallback;
import ru.valrilix.utils.Logs;

public class MainFragment extends MyFragment implements TextWatcher,IRegCallback{
    /**
     * Header (search results text) visible
     */
    public static final String VISIBLE_HEADER="visible.header";
    /**
     * Progress bar visibility
     */
    public static final String VISIBLE_PROGRESS="visible.progress";
    /**
     * Search field and magnify visibility
     */
    public static final String VISIBLE_SEARCH="visible.search";
    /**
     * List panel visibility
     */
    public static final String VISIBLE_LIST="visible.list";

    /**
     * Bundle key for the custom central area's visibility.
     */
    public static final String VISIBLE_CUSTOM="visible.custom";



    /**
     * Search text view
     */
    private EditText mSearchField;
    /**
     * ListView
     */
    private ListView mListView;
    /**
     * Custom central view
     */
    private ViewGroup mCustomView;
    /**
     * Defaults used when there is no saved state: only the list is visible.
     */
    private boolean mHeaderVisible=false;
    private boolean mProgressVisible=false;
    private boolean mSearchVisible=false;
    private boolean mListVisible=true;
    private boolean mCustomVisible=false;

    /**
     * Invoked at UI thread
     */
    protected void onLoaderStarted() {
        //nothing in default mode
    }

    @Override
    public void onStop() {
        // getService() is null until the service connects. The callback is removed before
        // super.onStop unbinds the service.
        if (getService() != null){
            getService().unregisterLoaderCallback(this);
        }
        super.onStop();
    }

    @Override
    protected void onServiceConnect(IService s) {
        // The callback must be registered here rather than in onStart, because the service is only
        // reachable once the binder arrives.
        s.registerLoaderCallback(this);
    }

    @Override
    public final void loaderStarted(final boolean user) {
        // Only user-initiated loads reach the hook. The notification may come from another thread,
        // so it is posted to the UI thread and dropped when the fragment is detached.
        if ( user ){
            Logs.i(this,"loader started in "+this+" at activity "+getActivity());
            if (getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoaderStarted();
                    }
                });
            }
        }
    }

    /**
     * Override: return true to using swiped view (SwipeRefreshLayout)
     */
    protected boolean isSwiped(){
        return false;
    }

    /**
     * Override: return layout for your view.
     */
    protected int layoutViewForFragment(){
        // The swiped layout must contain R.id.swipe, which QiwiSwipedFragment looks up.
        return isSwiped() ? R.layout.a__mainfragment_swiped : R.layout.a__mainfragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle b) {
        View v = inflater.inflate(layoutViewForFragment(), c, false);

        // Saved flags override any set earlier through the setters; each default matches the field
        // initialiser.
        if (b != null){
            mHeaderVisible = b.getBoolean(VISIBLE_HEADER,false);
            mProgressVisible = b.getBoolean(VISIBLE_PROGRESS,false);
            mSearchVisible = b.getBoolean(VISIBLE_SEARCH,false);
            mListVisible = b.getBoolean(VISIBLE_LIST,true);
            mCustomVisible = b.getBoolean(VISIBLE_CUSTOM,false);
        }

        final View header=v.findViewById(R.id.headerView);
        header.setVisibility(mHeaderVisible ? View.VISIBLE : View.GONE) ;

        final View progress = v.findViewById(R.id.progressBar);
        // Progress, list and custom area use INVISIBLE and keep their space, while header and
        // search field use GONE.
        progress.setVisibility(mProgressVisible ? View.VISIBLE : View.INVISIBLE);

        mSearchField = (EditText)v.findViewById(R.id.searchField);
        mSearchField.setVisibility(mSearchVisible ? View.VISIBLE : View.GONE );
        // The fragment watches its own search field; only onTextChanged can be overridden.
        mSearchField.addTextChangedListener(this);

        mListView = (ListView)(v.findViewById(R.id.list));
        mListView.setVisibility(mListVisible ? View.VISIBLE : View.INVISIBLE);


        mCustomView = (ViewGroup)v.findViewById(R.id.customView);
        mCustomView.setVisibility(mCustomVisible?View.VISIBLE:View.INVISIBLE);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current flags so a recreated view restores the same visibility.
        super.onSaveInstanceState(outState);

        outState.putBoolean(VISIBLE_HEADER, mHeaderVisible);
        outState.putBoolean(VISIBLE_PROGRESS, mProgressVisible);
        outState.putBoolean(VISIBLE_SEARCH, mSearchVisible);
        outState.putBoolean(VISIBLE_LIST, mListVisible);
        outState.putBoolean(VISIBLE_CUSTOM, mCustomVisible);
    }

    /**
     * Each setter always stores the flag but only touches the view once it exists; otherwise
     * onCreateView applies the flag later.
     */
    protected void setHeaderVisible(boolean b){
        mHeaderVisible = b;
        final View v = getView();
        if (v != null){
            final View header=v.findViewById(R.id.headerView);
            header.setVisibility(mHeaderVisible ? View.VISIBLE : View.GONE) ;
        }
    }

    protected void setProgressVisible(boolean b){
        mProgressVisible = b;
        final View v = getView();
        if (v != null){
            final View progress = v.findViewById(R.id.progressBar);
            progress.setVisibility(mProgressVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setSearchVisible(boolean b){
        mSearchVisible = b;
        final View v = getView();
        if (v != null){
            final View search = v.findViewById(R.id.searchField);
            search.setVisibility(mSearchVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setListVisible(boolean b){
        mListVisible = b;
        final View v = getView();
        if (v != null){
            final View list = v.findViewById(R.id.list);
            list.setVisibility(mListVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setCustomVisible(boolean b){
        mCustomVisible = b;
        final View v = getView();
        if (v != null){
            final View c = v.findViewById(R.id.customView);
            c.setVisibility(mCustomVisible?View.VISIBLE:View.INVISIBLE);
        }
    }

    protected ListView getListView() {
        return mListView;
    }

    protected String getSearchText(){
        // Precondition: onCreateView has run, since mSearchField is only assigned there.
        return mSearchField.getText().toString();
    }

    protected void setSearchText(String text){
        if (mSearchField != null){
            mSearchField.setText(text);
        }
    }

    protected ViewGroup getCustomView() {
        return mCustomView;
    }

    /**
     * The title is not stored, so it is a no-op before the view exists and must be set again after
     * the view is recreated.
     */
    protected void setHeaderTitle(String title){
        final View v = getView();
        if (v != null){
            final TextView t=(TextView)v.findViewById(R.id.headerTitle);
            t.setText(title);
        }
    }

    // search field watcher actions

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * The only overridable watcher method; before and after are final no-ops.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {}

    /**
     * Hook run on the UI thread for each service ping while attached; empty by default.
     */
    protected void ping(){

    }

    @Override
    public final void onServicePing() {
        // The activity is checked twice, because the fragment can detach between posting the
        // Runnable and its run.
        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null){
                        ping();
                    }
                }
            });
        }
    }
}
