/*
 * Declares the operations the app's service offers to its screens. Most data calls return rx
 * Observables: payment and cashout searches, terminal management requests, the auth check, and
 * updates of terminals, balance, agents and providers. Boolean flags report which of these
 * operations are in progress. Accessors return the results and parameters of the last searches.
 * Loader callbacks can be registered and unregistered, and shared values can be read by key with a
 * default.
 */
package ru.valrilix.service;

import android.content.Context;
import android.os.Bundle;

import java.util.Collection;
import java.util.List;

import ru.valrilix.data.Subagent;
import ru.valrilix.data.reqparams.CashoutSearchParams;
import ru.valrilix.data.reqparams.PaymentSearchParams;
import ru.valrilix.data.xmlobjects.Balance;
import ru.valrilix.data.xmlobjects.Cashout;
import ru.valrilix.data.xmlobjects.Payment;
import ru.valrilix.data.xmlobjects.Provider;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.service.QiwiObserveLoader.CheckAuthResultData;
import ru.valrilix.service.QiwiObserveLoader.cmn.IRegCallback;
import ru.valrilix.service.rx.TerminalManageRequest;

import rx.Observable;

public interface IService {
    Context getServiceContext();

    boolean isAuthCheck();

    Collection<Cashout> getLastCashouts();

    Collection<Payment> getLastPayments();

    CashoutSearchParams getLastCashoutParams();

    PaymentSearchParams getLastPaymentParams();

    boolean isTerminalsUpdate();

    boolean isTerminalUpdate();

    boolean isProvidersUpdate();

    boolean isAgentsUpdate();

    boolean isBalanceUpdate();

    boolean isPaymentsSearch();

    boolean isCashoutsSearch();

    Observable<List<Payment>> searchPayments(PaymentSearchParams params);

    Observable<List<Cashout>> searchCashouts(CashoutSearchParams params);

    /**
     * Used by the request fragments, which pass a TerminalRequestElement already carrying its
     * parameters via withParams.
     */
    Observable<Boolean> terminalManage(int id, TerminalManageRequest.TerminalRequestElement element);

    Observable<CheckAuthResultData> checkAuth(Bundle params);

    Observable<Terminal> updateTerminal(int id);

    Observable<Terminal> updateTerminals(boolean isUser);

    Observable<Balance> updateBalance(boolean isUser);

    Observable<List<Subagent>> updateAgents();

    Observable<List<Provider>> updateProviders();

    // Other

    void showNotification(String text, boolean showRedIcon);

    /**
     * Pair with unregisterLoaderCallback for the same callback.
     */
    void registerLoaderCallback(IRegCallback callback);

    void unregisterLoaderCallback(IRegCallback callback);

    /**
     * Returns defValue when the key has no stored value.
     */
    String getShared(String key, String defValue);
}
