/*
 * Checks credentials by asking, in one request, for the person's info and the table of result
 * codes.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.Node;

public class CheckAuthRequest extends Request
{
	public CheckAuthRequest( Context ctx, Auth auth )
    {
	    super( ctx, auth );
    }

	@Override
	public void fillRequest( Node aReq )
	{
		aReq.addNode( "persons" ).addNode( "getPersonInfo" );
		aReq.addNode( "system" ).addNode( "getResultCodes" );
	}
}
