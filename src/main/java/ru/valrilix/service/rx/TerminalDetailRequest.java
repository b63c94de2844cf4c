/*
 * Fetches everything about one terminal in a single call and emits it as merged Terminal objects.
 * execute parses the reply and feeds each parsed item to a TerminalSubscriber, which groups items
 * by terminal number. That subscriber emits only after parsing completes. The subscribe work runs
 * on the io scheduler and results are delivered on the Android main thread.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.Node;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TerminalDetailRequest extends Request
{
	private int		mTerminalId;

	public TerminalDetailRequest( Context ctx, Auth auth, int terminalId )
    {
	    super( ctx, auth );
	    mTerminalId = terminalId;
    }

	@Override
	public void fillRequest( Node aReq )
	{
		// Four reports and the terminal info, all for the single terminal mTerminalId, go in one request.
		Node reports = aReq.addNode( "reports" );
		reports.addNode( "getTerminalsStatus" ).
			addNode( "target-terminal", mTerminalId );
		reports.addNode( "getTerminalsSettings" ).
			addNode( "target-terminal", mTerminalId );
		reports.addNode( "getTerminalsStatisticalData" ).
			addNode( "target-terminal", mTerminalId );
		reports.addNode( "getTerminalsCash" ).
			addNode( "target-terminal", mTerminalId );
		
		aReq.addNode( "terminals" ).
		addNode( "getTerminals" ).
			addNode( "target-terminal", mTerminalId );

	}
	
	public Observable<Terminal> execute()
	{
		return Observable.create( new Observable.OnSubscribe<Terminal>()
		{
			@Override
			public void call( final Subscriber<? super Terminal> subscriber )
			{
				// Schedulers.immediate keeps parsing on the io thread already chosen by the outer
				// subscribeOn. The auth ID given to the subscriber is stamped on terminals that
				// receive a status item.
				parse().
					subscribeOn( Schedulers.immediate() ).
					subscribe( new TerminalSubscriber( subscriber, getAuth().getId() ) );
			}
		} ).
		subscribeOn( Schedulers.io() ).
		observeOn( AndroidSchedulers.mainThread() );
	}

}
