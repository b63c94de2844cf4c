/*
 * Edits one stored login record in one of three modes set by argument flags: login (enter and
 * about), new record (save) and edit (save and delete). Every text change re-runs updateButtons,
 * which enables the actions only when login, password and terminal are all filled. Enter and save
 * first reject a triple that belongs to another stored record, then ask the service to check the
 * credentials. A clean result is saved and either opens MainActivity or returns to the previous
 * screen. Delete asks for confirmation and clears all data once no record is left.
 */
package ru.valrilix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import ru.valrilix.App;
import ru.valrilix.R;
import ru.valrilix.activities.MainActivity;
import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.fragments.cmn.MyFragment;
import ru.valrilix.fragments.settings.AboutFragment;
import ru.valrilix.service.IService;
import ru.valrilix.service.QiwiObserveLoader.CheckAuthResultData;
import ru.valrilix.service.rx.cmn.EmptyObserver;
import ru.valrilix.service.rx.cmn.FinishObserver;
import ru.valrilix.utils.MD5;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Utils;
import ru.valrilix.xmla.XmlParser;

import rx.Subscriber;

public class AuthEditorFragment extends MyFragment implements TextWatcher {

    @SuppressWarnings("WeakerAccess")
    public static AuthEditorFragment loginFragment() {
        final AuthEditorFragment f = new AuthEditorFragment();
        final Bundle b = new Bundle();
        b.putBoolean("enter", true);
        b.putBoolean("save", false);
        b.putBoolean("del", false);
        f.setArguments(b);
        return f;
    }

    @SuppressWarnings("WeakerAccess")
    public static AuthEditorFragment newAuthFragment() {
        final AuthEditorFragment f = new AuthEditorFragment();
        final Bundle b = new Bundle();
        b.putBoolean("enter", false);
        b.putBoolean("save", true);
        b.putBoolean("del", false);
        f.setArguments(b);
        return f;
    }

    /**
     * Edit mode: save and delete are shown, and the record id goes under authid. An id of 0 reads
     * as no record, and an id with no stored record makes onCreateView throw.
     */
    public static AuthEditorFragment editAuthFragment(final int id) {
        final AuthEditorFragment f = new AuthEditorFragment();
        final Bundle b = new Bundle();
        b.putBoolean("enter", false);
        b.putBoolean("save", true);
        b.putBoolean("del", true);
        b.putInt("authid", id);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        // Resets the title on every resume, because opening AboutFragment from this screen changes
        // it.
        super.onResume();
        getActivity().setTitle(R.string.auth_title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.auth_editor, container, false);
        mLogin = (EditText) v.findViewById(R.id.authLogin);
        mPassword = (EditText) v.findViewById(R.id.authPassword);
        mTerminal = (EditText) v.findViewById(R.id.authTerminal);
        mActive = (CheckBox) v.findViewById(R.id.authActive);
        isSave = getArguments().getBoolean("save", false);
        mActive.setVisibility(isSave ? View.VISIBLE : View.GONE);
        mLogin.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mTerminal.addTextChangedListener(this);
        int authId = getArguments().getInt("authid", 0);
        if (authId != 0) {
            mEditableAuth = AuthManager.instance(getActivity()).getByID(authId);
            if (mEditableAuth == null) {
                throw new IllegalArgumentException("illegal auth id");
            }
            mLogin.setText(mEditableAuth.getLogin());
            mPassword.setText(mEditableAuth.getPassword());
            mTerminal.setText(mEditableAuth.getTerminal());
            mActive.setChecked(mEditableAuth.isEnabled());
        } else {
            mActive.setChecked(true);
        }
        updateButtons();
        return v;
    }

    /**
     * Either the view or the menu may be created first, so fields and items are null-checked. The
     * method runs again at the end of both onCreateView and onCreateOptionsMenu, so whichever
     * comes later applies the final enabled state.
     */
    private void updateButtons() {
        if (mLogin != null && mPassword != null && mTerminal != null) {
            boolean enabled = !TextUtils.isEmpty(mLogin.getText().toString())
                    && !TextUtils.isEmpty(mPassword.getText().toString())
                    && !TextUtils.isEmpty(mTerminal.getText().toString());
            if (mEnter != null)
                mEnter.setEnabled(enabled);
            if (mSave != null)
                mSave.setEnabled(enabled);
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        updateButtons();
    }

    @Override
    public void afterTextChanged(final Editable editable) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getArguments().getBoolean("enter", false)) {
            mEnter = initMenu(menu, 0, 0, R.string.auth_enter_button, R.drawable.menu_enter, false);
            mAbout = initMenu(menu, 0, 1, R.string.settings_menu_about, R.drawable.menu_about, false);
        }
        if (getArguments().getBoolean("save", false))
            mSave = initMenu(menu, 0, 0, R.string.auth_save_button, R.drawable.menu_save, false);
        if (getArguments().getBoolean("del", false)) {
            mDel = initMenu(menu, 0, 1, R.string.auth_del_button, R.drawable.menu_remove, false);
        }
        updateButtons();
    }

    /**
     * Copied from the save flag in onCreateView. After a passing check it chooses between opening
     * MainActivity (false) and going back (true).
     */
    private boolean isSave = false;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.string.auth_enter_button ||
                item.getItemId() == R.string.auth_save_button) {
            final String login = mLogin.getText().toString();
            final String terminal = mTerminal.getText().toString();
            // The server check runs when there is no edited record or when login, password or
            // terminal differs from it. Otherwise the else branch only stores the active flag
            // locally.
            if (mEditableAuth == null || !login.equals(mEditableAuth.getLogin())
                    || !MD5.hashAsHex(mPassword.getText().toString()).equals(mEditableAuth.getPassword())
                    || !terminal.equals(mEditableAuth.getTerminal())) {
                // For the duplicate lookup, a new record's password is hashed. An edited record's
                // field text is used as is, because that field was filled with the stored password
                // value.
                final String pass;
                if (mEditableAuth == null) //new enter
                    pass = MD5.hashAsHex(mPassword.getText().toString());
                else //load data from previous enter
                    pass = mPassword.getText().toString();
                final AuthManager am = AuthManager.instance(getActivity());
                final Auth tmpAuth = am.getByID(Auth.getAuthId(login, pass, terminal));
                // A match that is the very object being edited is allowed, so saving a record
                // under its own triple is not treated as a duplicate. Any other match shows
                // auth_double and stops.
                if (tmpAuth == null || tmpAuth == mEditableAuth) {
                    Bundle b = new Bundle();
                    b.putString(".login", mLogin.getText().toString());
                    // The bundle sent for checking always carries the MD5 hex of the password
                    // field text, whatever the mode.
                    b.putString(".password", MD5.hashAsHex(mPassword.getText().toString()));
                    b.putString(".terminal", mTerminal.getText().toString());
                    b.putBoolean(".active", mActive.isChecked());
                    // Spinners replace enter and save, and about stays hidden until onCompleted or
                    // onError restores them. If the screen is rebuilt meanwhile, onServiceConnect
                    // restores the same state from isAuthCheck.
                    setMenuProgress(mSave, true);
                    setMenuProgress(mEnter, true);
                    if (mAbout != null)
                        mAbout.setVisible(false);
                    getService().checkAuth(b).subscribe(new Subscriber<CheckAuthResultData>() {
                        @Override
                        public void onCompleted() {
                            setMenuProgress(mSave, false);
                            setMenuProgress(mEnter, false);
                            if (mAbout != null)
                                mAbout.setVisible(true);

                        }

                        @Override
                        public void onError(final Throwable e) {
                            setMenuProgress(mSave, false);
                            setMenuProgress(mEnter, false);
                            if (mAbout != null)
                                mAbout.setVisible(true);
                            // The form may have been left while the check ran.
                            if (getActivity() == null)
                                return;
                            // A server result code carried by ResultException is turned into text
                            // through the results table. Any other error shows its own message.
                            if (e instanceof XmlParser.ResultException) {
                                Utils.toast(getActivity(), MySafe.getResults().getResult(getActivity(), ((XmlParser.ResultException) e).getCode()), Toast.LENGTH_LONG);
                            } else {
                                Utils.toast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onNext(final CheckAuthResultData checkAuthResultData) {
                            if (getActivity() == null)
                                return;
                            // A result without the observe role shows result code 1004, and a
                            // result with an error shows its last error code. Only a clean result
                            // reaches save.
                            if (!checkAuthResultData.isObserveRole()) {
                                Utils.toast(getActivity(), MySafe.getResults().getResult(getActivity(), 1004), Toast.LENGTH_LONG);
                            } else {
                                if (checkAuthResultData.hasError()) {
                                    Utils.toast(getActivity(), MySafe.getResults().getResult(getActivity(), checkAuthResultData.lastError()), Toast.LENGTH_LONG);
                                } else {
                                    checkAuthResultData.save(getActivity());
                                    // Agents are refreshed in the background with an observer
                                    // whose finish does nothing, so the navigation below does not
                                    // wait for it.
                                    getService().updateAgents().subscribe(
                                            new FinishObserver() {
                                                @Override
                                                public void onFinish() {
                                                }
                                            }
                                    );
                                    if (!isSave) {
                                        startActivity(new Intent(getActivity(), MainActivity.class));
                                        getActivity().finish();
                                    } else {
                                        // In edit mode the old record is removed and the list
                                        // saved after checkAuthResultData.save. A new record
                                        // removes nothing before going back.
                                        if (mEditableAuth != null) {
                                            final AuthManager am = AuthManager.instance(getActivity());
                                            am.remove(mEditableAuth);
                                            AuthManager.save(getActivity());
                                        }
                                        getActivity().onBackPressed();
                                    }
                                }
                            }
                        }
                    });

                } else {
                    Utils.toast(getActivity(), R.string.auth_double, Toast.LENGTH_SHORT);
                    return true;
                }
            } else {
                // The credentials are unchanged, so only the active flag is updated and saved,
                // with no server check.
                mEditableAuth.setEnabled(mActive.isChecked());
                AuthManager.save(getActivity());
                getActivity().onBackPressed();
                return true;
            }
        } else if (item.getItemId() == R.string.auth_del_button) {
            Utils.showDialog(getActivity(),
                    getString(R.string.auth_delete_warning_title),
                    getString(R.string.auth_delete_warning_msg),
                    getString(R.string.auth_del_button),
                    getString(R.string.dialog_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Removes the record, saves, and lets App clear state tied to it. With
                            // no records left, all data is cleared and the activity finishes with
                            // RESULT_OK. Otherwise terminals are reloaded with the true flag.
                            // onBackPressed runs in both branches.
                            final AuthManager am = AuthManager.instance(getActivity());
                            am.remove(mEditableAuth);
                            AuthManager.save(getActivity());
                            ((App) getActivity().getApplication()).onAuthDeleteClear();
                            if (am.isEmpty()) {
                                ((App) getActivity().getApplication()).clearAllData();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                getService().updateTerminals(true).subscribe(EmptyObserver.EMPTY);
                            }
                            getActivity().onBackPressed();
                        }
                    });

        } else if (item.getItemId() == R.string.settings_menu_about) {
            // Puts AboutFragment into this fragment's container and adds it to the back stack, so
            // Back returns to the form. commitAllowingStateLoss avoids the exception a plain
            // commit throws once state has been saved.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(this.getId(), AboutFragment.newInstance());
            getActivity().setTitle(R.string.settings_menu_about);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String title() {
        // Only login mode returns a title string; the editor modes return null.
        return getArguments().getBoolean("enter", false) ? getString(R.string.auth_title) : null;
    }

    @Override
    protected void onServiceConnect(IService s) {
        super.onServiceConnect(s);
        if (getArguments().getBoolean("enter", false))
            setDisplayHomeAsUpEnabled(false);
        setMenuProgress(mSave, getService().isAuthCheck());
        setMenuProgress(mEnter, getService().isAuthCheck());
        if (mAbout != null)
            mAbout.setVisible(!getService().isAuthCheck());
    }

    /**
     * These views and menu items stay null until onCreateView and onCreateOptionsMenu run, which
     * is why updateButtons checks them.
     */
    private EditText mLogin;
    private EditText mPassword;
    private EditText mTerminal;
    private CheckBox mActive;
    private MenuItem mEnter;
    private MenuItem mSave;
    private MenuItem mDel;
    private MenuItem mAbout;
    /**
     * The record being edited. It is null in login and new-record modes and is compared by
     * identity in the duplicate check.
     */
    private Auth mEditableAuth;
}
