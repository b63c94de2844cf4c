/*
 * Base for one-shot server requests. A constructor builds a request node from the app's version
 * name and the credentials, and the subclass adds its own fields in fillRequest. parse then
 * serializes the node, sends it and hands the reply to XmlParser. The version falls back to "2.X"
 * when the package lookup fails.
 */
package ru.valrilix.service.rx.cmn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ru.valrilix.auth.Auth;
import ru.valrilix.service.QiwiObserveLoader.QiwiObserverNetworkRequest;
import ru.valrilix.utils.Node;
import ru.valrilix.utils.Utils;
import ru.valrilix.xmla.XmlParser;

import rx.Observable;

public abstract class Request {

	private Node	mNode;
	private Auth mAuth;
	private String	mVersion;

	protected Auth getAuth() {
		return mAuth;
	}

	protected Node getNode() {
		return mNode;
	}

	public Request(final Context context, final Auth auth) {
		mVersion = "2.X"; // default version
		try {
			final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mVersion = pinfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			Utils.log(e);
		}

		mAuth = auth;
		// Must come after mVersion and mAuth are set, because the node is built from both.
		initNode();
	}

	protected void initNode() {
		mNode = Node.getMD5Request(mVersion, mAuth);
	}

	public Request(final Context context, final String login, final String pass, final String terminal) {
		String version = "2.X";
		try {
			final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			Utils.log(e);
		}
		mNode = Node.getMD5Request(login, pass, terminal, version);
	}

	public abstract void fillRequest(Node node);

	/**
	 * The request goes out when parse is called, not when the Observable is subscribed. Any
	 * exception thrown while filling, sending or parsing is returned as an error Observable
	 * instead of propagating.
	 */
	public Observable<Object> parse() {
		Observable<Object> result;

		try {
			fillRequest(mNode);
			final byte[] request = mNode.toBytes();
			result = new XmlParser(new QiwiObserverNetworkRequest(request).send()).parse();
		} catch (final Exception e) {
			Utils.log(e);
			result = Observable.error(e);
		}

		return result;
	}
}
