/*
 * Asynchronous payments report. Credentials come from the search params' authId. The getPayments
 * node gets the async fields first, then the search criteria.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.reqparams.PaymentSearchParams;
import ru.valrilix.service.rx.cmn.AsyncRequest;
import ru.valrilix.utils.Node;

public class PaymentsRequest extends AsyncRequest
{
	private PaymentSearchParams mPaymentSearchParams;

	public PaymentsRequest( Context ctx, PaymentSearchParams paymentSearchParams )
	{
		super( ctx, AuthManager.instance( ctx ).getByID( paymentSearchParams.authId ) );
		mPaymentSearchParams = paymentSearchParams;
	}

	@Override
	public void fillRequest( Node aReq )
	{
		Node node = aReq.addNode( "reports" ).addNode( "getPayments" );
		fillAsync( node );
		mPaymentSearchParams.fillNode( node );
	}
}
