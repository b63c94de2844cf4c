/*
 * Requests status and cash reports, plus info for each visible cached terminal owned by this
 * request's credentials. execute emits the merged Terminals through a TerminalSubscriber.
 * fillRequest reads a static timestamp shared by all instances: while the current time is less
 * than 120000 ms past it, no sections are added.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.Node;
import ru.valrilix.utils.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class TerminalsRequest extends Request
{
	private static final long updatePeriod = 120000L;
	private static long sLastUpdate = 0;

	public TerminalsRequest( Context ctx, Auth auth )
	{
		super( ctx, auth );
	}

	@Override
	public void fillRequest( Node aReq )
	{
		long now = Utils.now();
		// For example, with sLastUpdate at 1,000,000 any call before 1,120,000 returns leaving the
		// request empty.
		if( now < sLastUpdate + updatePeriod )
			return;
		sLastUpdate = 0;
		Node reports = aReq.addNode( "reports" );
		reports.addNode( "getTerminalsStatus" );
		Node terminals = aReq.addNode( "terminals" );

		reports.addNode( "getTerminalsCash" );

		// The terminal cache stays locked for the whole loop and is unlocked in finally even if
		// building a node throws.
		MySafe.Terminals.LockedTerminals locked = MySafe.getTerminals().lock();
		try
		{
			for( Terminal trm : locked.values() )
			{
				if( !trm.isHidden() )
				{
					// Only terminals whose stored auth ID equals this request's credentials are
					// targeted, so each account asks only for its own terminals.
					if( trm.getAuthID() == getAuth().getId() )
						terminals.addNode( "getTerminals" ).addNode( "target-terminal",
							trm.getId() );
				}
			}
		}
		finally
		{
			locked.unlock();
		}

	}

	public Observable<Terminal> execute()
	{

		return Observable.create( new Observable.OnSubscribe<Terminal>()
		{
			@Override
			public void call( final Subscriber<? super Terminal> subscriber )
			{
				// There is no observeOn here, so subscribers receive terminals on the io thread.
				parse().subscribe( new TerminalSubscriber( subscriber, getAuth().getId() ) );
			}
		} ).subscribeOn( Schedulers.io() );
	}

}
