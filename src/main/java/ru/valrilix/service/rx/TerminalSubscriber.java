/*
 * Turns a stream of parsed terminal pieces into whole Terminal objects. onNext checks each item's
 * type, finds or creates the Terminal for its terminal number in a map, and attaches the piece;
 * items of other types are ignored. onCompleted then sends every collected terminal downstream,
 * followed by completion. Nothing is emitted before upstream completes, and upstream errors are
 * passed straight through.
 */
package ru.valrilix.service.rx;

import android.util.Log;

import java.util.HashMap;

import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.data.xmlobjects.TerminalCash;
import ru.valrilix.data.xmlobjects.TerminalInfo;
import ru.valrilix.data.xmlobjects.TerminalSettings;
import ru.valrilix.data.xmlobjects.TerminalStatisticalData;
import ru.valrilix.data.xmlobjects.TerminalStatus;
import ru.valrilix.utils.Utils;

import rx.Subscriber;

public class TerminalSubscriber extends Subscriber<Object>
{
	/**
	 * Keyed by terminal ID; as a HashMap it gives no defined order for the terminals emitted in
	 * onCompleted.
	 */
	private final HashMap<Integer, Terminal>	mTerminals	= new HashMap<Integer, Terminal>();
	private final Subscriber<? super Terminal>	mSubscriber;
	/**
	 * Set only on terminals that receive a TerminalStatus item.
	 */
	private final int							mAuthId;

	public TerminalSubscriber( Subscriber<? super Terminal> subscriber, int authId )
	{
		mSubscriber = subscriber;
		mAuthId = authId;
	}

	@Override
	public void onCompleted()
	{
		try
		{
			for( Terminal t : mTerminals.values() )
				mSubscriber.onNext( t );
			mSubscriber.onCompleted();

		}
		catch( Exception e )
		{
			Utils.log( e );
			// If downstream throws partway through, some terminals may already have been delivered
			// before the error.
			mSubscriber.onError( e );
		}
	}

	@Override
	public void onError( Throwable e )
	{
		// The error is forwarded first and logged afterwards.
		mSubscriber.onError( e );
		Log.e( this.getClass().getName(), e.toString(), e );
	}

	@Override
	public void onNext( Object t )
	{
		try
		{

			if( t instanceof TerminalCash )
			{
				// Find-or-create: the new Terminal is stored under its getTerminalId(), which must
				// match the item's terminal number for later pieces to join it. For example, a
				// cash item and then an info item for terminal 42 both fill the same object.
				Terminal terminal = mTerminals.get( ( (TerminalCash) t ).getTerminal() );
				if( terminal == null )
				{
					terminal = new Terminal( ( (TerminalCash) t ).getTerminal() );
					mTerminals.put( terminal.getTerminalId(), terminal );
				}
				terminal.setCash( (TerminalCash) t );
			}
			else if( t instanceof TerminalInfo )
			{
				Terminal terminal = mTerminals.get( ( (TerminalInfo) t ).getTerminal() );
				if( terminal == null )
				{
					terminal = new Terminal( ( (TerminalInfo) t ).getTerminal() );
					mTerminals.put( terminal.getTerminalId(), terminal );
				}
				terminal.setGetTerminalsResult( (TerminalInfo) t );
			}
			else if( t instanceof TerminalSettings )
			{
				Terminal terminal = mTerminals.get( ( (TerminalSettings) t ).getTerminal() );
				if( terminal == null )
				{
					terminal = new Terminal( ( (TerminalSettings) t ).getTerminal() );
					mTerminals.put( terminal.getTerminalId(), terminal );
				}
				terminal.setGetTerminalsSettings( (TerminalSettings) t );

			}
			else if( t instanceof TerminalStatisticalData )
			{
				Terminal terminal = mTerminals.get( ( (TerminalStatisticalData) t ).getTerminal() );
				if( terminal == null )
				{
					terminal = new Terminal( ( (TerminalStatisticalData) t ).getTerminal() );
					mTerminals.put( terminal.getTerminalId(), terminal );
				}
				terminal.setGetTerminalStatisticalData( (TerminalStatisticalData) t );

			}
			else if( t instanceof TerminalStatus )
			{
				Terminal terminal = mTerminals.get( ( (TerminalStatus) t ).getTerminal() );
				if( terminal == null )
				{
					terminal = new Terminal( ( (TerminalStatus) t ).getTerminal() );
					mTerminals.put( terminal.getTerminalId(), terminal );
				}
				terminal.setGetTerminalsStatus( (TerminalStatus) t );
				// The auth ID is attached here only, so a terminal seen without a status item does
				// not get it.
				terminal.setAuthID( mAuthId );

			}

		}
		catch( Exception e )
		{
			// A failure while merging one item is logged and that item is dropped; the stream
			// continues.
			Utils.log( e );
		}

	}

}
