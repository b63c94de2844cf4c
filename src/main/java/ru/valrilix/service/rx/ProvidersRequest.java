/*
 * Asks for the provider list under a providers section.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.Node;

public class ProvidersRequest extends Request
{
	public ProvidersRequest( Context ctx, Auth auth )
    {
	    super( ctx, auth );
    }

	@Override
	public void fillRequest( Node aReq )
	{
		aReq.addNode( "providers" ).
			addNode( "getProviders" );
	}
}
