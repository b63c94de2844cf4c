/*
 * Asks for the agent list and agent balance in one request, both placed in an agents section
 * through the Node builder chain.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.Node;

public class AgentsRequest extends Request
{
	public AgentsRequest( Context ctx, Auth auth )
    {
	    super( ctx, auth );
    }

	@Override
	public void fillRequest( Node aReq )
	{
		aReq.addNode("agents").
			addNode("getAgents").back().
			addNode("getBalance");
	}
}
