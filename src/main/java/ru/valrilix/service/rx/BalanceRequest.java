/*
 * Builds an agents section with one getBalance entry per visible subagent from the cached agent
 * list. When that cache is missing or empty, it asks for getAgents instead.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import java.util.HashMap;

import ru.valrilix.auth.Auth;
import ru.valrilix.data.Subagent;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Node;

public class BalanceRequest extends Request
{
	public BalanceRequest( Context ctx, Auth auth )
    {
	    super( ctx, auth );
    }

	@Override
	public void fillRequest( Node aReq )
	{
		Node agents = aReq.addNode( "agents" );
		MySafe.Agents subagents = MySafe.getAgents();
		if( subagents != null )
		{
			// The lock is held for the whole iteration and released in finally, even if building a
			// node throws.
			HashMap<Integer, Subagent> subs = subagents.lock();
			try
			{
				for( Subagent subagent : subs.values() )
				{
					if( subagent.isVisible() )
					{
						agents.addNode( "getBalance" ).addNode( "target-agent",
							subagent.getId() );
					}
				}
			}
			finally
			{
				subagents.unlock();
			}
		}

		// With no cached agents, no balances can be targeted, so the agent list is requested to
		// fill the cache.
		if( subagents == null || subagents.isEmpty() )
			agents.addNode( "getAgents" );
	}
}
