/*
 * Sends one management command to a terminal. Each enum constant builds its own command node from
 * the params attached with withParams. The request stores its params and, while holding the
 * constant's lock, attaches them and builds the node. getLogs, getProcess and getZReport cast the
 * params to ReqLog, ReqProcess and ZReportParams, so a request must pass the matching subtype or
 * fail with a ClassCastException.
 */
package ru.valrilix.service.rx;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.data.reqparams.ReqLog;
import ru.valrilix.data.reqparams.ReqParams;
import ru.valrilix.data.reqparams.ReqProcess;
import ru.valrilix.data.reqparams.ZReportParams;
import ru.valrilix.service.rx.cmn.Request;
import ru.valrilix.utils.Node;
import ru.valrilix.utils.Utils;

public class TerminalManageRequest extends Request
{
	/**
	 * Enum constants are single shared instances, so each constant's mParams is shared by every
	 * request that uses that constant.
	 */
	public enum TerminalRequestElement
	{
		getLogs
		{
			@Override
			public Node getActionNode()
			{
				Node act = new Node( "requestLog" );
				act.addNode( "target-terminal", reqParams().terminal );
				act.addNode( "e-mail", ( (ReqLog) reqParams() ).email );
				// The range is taken from the ReqLog date's begin and end values, passed through
				// getTime and formatted as ISO date-time strings.
				act.addNode( "date-from", Utils.datetimeToIsoString( ( (ReqLog) reqParams() ).date
						.getBeginDate().getTime() ) );
				act.addNode( "date-to", Utils.datetimeToIsoString( ( (ReqLog) reqParams() ).date
						.getEndDate().getTime() ) );
				return act;
			}
		},
		getProcess
		{
			@Override
			public Node getActionNode()
			{
				Node act = new Node( "requestProcessList" );
				act.addNode( "target-terminal", reqParams().terminal );
				act.addNode( "e-mail", ( (ReqProcess) reqParams() ).email );
				return act;
			}
		},
		getZReport
		{
			@Override
			public Node getActionNode()
			{
				Node act = new Node( "requestZReport" );
				act.addNode( "target-terminal", reqParams().terminal );
				act.addNode( "e-mail", ( (ZReportParams) reqParams() ).email );
				act.addNode( "id", ( (ZReportParams) reqParams() ).id );
				return act;
			}
		},
		softRestart
		{
			@Override
			public Node getActionNode()
			{
				Node act = new Node( "restartClientSoftware" );
				act.addNode( "target-terminal", reqParams().terminal );
				return act;
			}
		},
		hardRestart
		{
			@Override
			public Node getActionNode()
			{
				Node act = new Node( "rebootTerminal" );
				act.addNode( "target-terminal", reqParams().terminal );
				return act;
			}
		},
		switchOff
		{
			@Override
			public Node getActionNode()
			{
				Node act = new Node( "disableTerminal" );
				act.addNode( "target-terminal", reqParams().terminal );
				return act;
			}
		};

		/**
		 * Holds only the last params set on this constant, overwritten by each withParams call.
		 */
		private ReqParams		mParams;

		/**
		 * Being synchronized, this locks the constant itself, the same monitor as the block in
		 * fillRequest. A call from elsewhere therefore waits until a running build finishes.
		 */
		public synchronized TerminalRequestElement withParams( ReqParams params )
		{
			mParams = params;
			return this;
		}

		public ReqParams reqParams()
		{
			return mParams;
		}

		public abstract Node getActionNode();
	}

	private TerminalRequestElement	mRequest;
	/**
	 * Kept per request so that each build attaches this request's own params rather than whatever
	 * was last left on the shared constant.
	 */
	private ReqParams				mParams;

	public TerminalManageRequest( Context ctx, Auth auth, TerminalRequestElement request, ReqParams params )
	{
		super( ctx, auth );
		mRequest = request;
		mParams = params;
	}

	@Override
	public void fillRequest( Node aReq )
	{
		// The command node goes under the terminals section. It is built from this request's own
		// params while no other withParams can replace them on the shared constant.
		synchronized ( mRequest )
		{
			aReq.addNode( "terminals" ).addNode( mRequest.withParams( mParams ).getActionNode() );
		}
	}
}
