/*
 * Callback for a loader start, flagged by isUser, and for service pings.
 */
package ru.valrilix.service.QiwiObserveLoader.cmn;

public interface IRegCallback
{
	void loaderStarted( boolean isUser );

	void onServicePing();
}
