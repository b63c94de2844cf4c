/*
 * Holds the outcome of an authorization check (credentials, the returned person record and an
 * error code) and persists it when the check passed. Callers fill the three parts through the
 * setters, then call save. hasError and save both read the same fields, and save can itself set
 * the error code.
 */
package ru.valrilix.service.QiwiObserveLoader;

import android.content.Context;

import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.xmlobjects.Person;
import ru.valrilix.utils.MySafe;

public class CheckAuthResultData
{
	// ------------------------------------------------------------------------ private objects

	private Auth mAuth = null;
	private Person mPerson = null;

	private int mLastError = 0;

	// ------------------------------------------------------------------------ public constructor

	public CheckAuthResultData()
	{}

	// ------------------------------------------------------------------------ public methods

	public void setAuth( Auth value )
	{
		mAuth = value;
	}

	// ------------------------------------------------------------------------

	public void setPerson( Person value )
	{
		mPerson = value;
	}

	// ------------------------------------------------------------------------

	public void setLastError( int value )
	{
		mLastError = value;
	}

	// ------------------------------------------------------------------------

	public Auth getAuth()
	{
		return mAuth;
	}

	// ------------------------------------------------------------------------

	public Person getPerson()
	{
		return mPerson;
	}

	// ------------------------------------------------------------------------

	public boolean isObserveRole()
	{
		return mPerson != null && mPerson.isObserver();
	}

	// ------------------------------------------------------------------------

	public boolean hasError()
	{	
		// Only the state with both objects set and a zero code counts as success; a missing Auth
		// or Person is an error even while mLastError is still 0.
		return mAuth == null || mPerson == null || mLastError != 0;
	}

	// ------------------------------------------------------------------------

	public int lastError()
	{
		return mLastError;
	}

	// ------------------------------------------------------------------------

	public boolean save( Context ctx )
	{
		// save returns false in two cases: when hasError is already true, and when the role check
		// fails. Only the second changes mLastError.
		boolean ret = false;

		if( !hasError() )
		{
			if( !isObserveRole() )
			{
				// the person has no observer role
				mLastError = 1004;
			}
			else
			{
				AuthManager am = AuthManager.instance( ctx );
				// The auth is added only if no entry with its ID exists, so saving the same
				// credentials twice does not duplicate them. The whole manager is then written out
				// either way.
				if( am.getByID( mAuth.getId() ) == null )
					am.add( mAuth );
				AuthManager.save( ctx );

				mPerson.save( ctx, mAuth.getId() );

				// The restricted flag is copied from the person onto the auth only after both are
				// saved, and the result store is saved last.
				mAuth.setRestricted( mPerson.isRestricted() );
				MySafe.saveResults( ctx );

				ret = true;
			}
		}

		return ret;
	}
}
