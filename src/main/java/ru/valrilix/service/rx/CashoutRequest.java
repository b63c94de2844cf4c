/*
 * Requests a cashout report. Credentials are looked up by the search params' authId, and the
 * params fill in the criteria under a reports/getCashouts node.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.reqparams.CashoutSearchParams;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.Node;

public class CashoutRequest extends Request
{
	private CashoutSearchParams mCashoutSearchParams;

	public CashoutRequest( Context ctx, CashoutSearchParams searchParams )
    {
	    // searchParams is dereferenced before the super call, so it must not be null.
	    super( ctx, AuthManager.instance( ctx ).getByID( searchParams.authId ) );
	    mCashoutSearchParams = searchParams;
    }

	@Override
	public void fillRequest( Node aReq )
	{
		Node node = aReq.addNode( "reports" ).
			addNode( "getCashouts" );

		mCashoutSearchParams.fillNode( node );
	}
}
