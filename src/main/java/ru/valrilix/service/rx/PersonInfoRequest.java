/*
 * Requests person info. It keeps its own reference to the given Auth and returns that from
 * getAuth, overriding the base accessor.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.Node;

public class PersonInfoRequest extends Request
{
	private Auth	mAuth;


    @Override
    public Auth getAuth()
    {
        return mAuth;
    }

    public PersonInfoRequest( Context ctx, Auth auth )
    {
	    super( ctx, auth );
	    mAuth = auth;
    }

	@Override
	public void fillRequest( Node aReq )
	{
		aReq.addNode( "persons" ).addNode( "getPersonInfo" );
	}
}
