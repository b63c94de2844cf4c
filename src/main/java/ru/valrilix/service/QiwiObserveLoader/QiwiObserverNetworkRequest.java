/*
 * Posts a prepared byte body to the XML gateway and returns the full reply as a stream. The target
 * URL comes from the gateway.url system property, or SERVER_URL when that property is unset. The
 * response is read completely into memory. It is wrapped for gzip decoding when the server marks
 * it so. IO failures are logged and rethrown, with an unresolved host turned into a
 * ResultException with code 1001.
 */
package ru.valrilix.service.QiwiObserveLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import ru.valrilix.utils.Logs;
import ru.valrilix.utils.Safe;
import ru.valrilix.utils.Utils;
import ru.valrilix.xmla.XmlParser;

public class QiwiObserverNetworkRequest
{
	// ------------------------------------------------------------------------ public constants

	public static final String SERVER_URL = "https://xml1.payments.example/xmlgate/xml.jsp";

	// ------------------------------------------------------------------------ private objects

	private byte	mData[];

	// ------------------------------------------------------------------------ public constructor

	public QiwiObserverNetworkRequest( byte aData[] )
	{
		super();
		mData = aData;
	}

	// ------------------------------------------------------------------------ public methods

	public InputStream	send()
			throws IOException
	{
		URLConnection conn = null;
		InputStream is = null;

		try
		{
			// The runs here point the app at the local gateway stand-in (stubs/gateway).
			URL u = new URL( System.getProperty( "gateway.url", SERVER_URL ) );
			conn = u.openConnection();
			conn.setConnectTimeout( 10000 );
			// The setting is in seconds, so a value of 30 gives a 30000 ms read timeout; the
			// connect timeout stays fixed at 10 s.
			conn.setReadTimeout( Safe.getInteger( "key_timeout_network_timeout", Safe.TIMEOUT_NETWORK_TIMEOUT_DEFAULT ) * 1000 );
			conn.setDoOutput( true );
			conn.setRequestProperty( "Accept-Encoding", "gzip" );
			OutputStream os = conn.getOutputStream();

			// The logged text is the request body decoded with the platform default charset.
			Logs.d( this, new String( mData ) );
			os.write( mData );
			os.flush();
			os.close();

			is = conn.getInputStream();
			// Buffering the whole body means the connection stream is consumed before returning,
			// and the caller receives an in-memory stream; read returns -1 only at the end of the
			// body.
			ByteArrayOutputStream bos = new ByteArrayOutputStream( 4096 );
			byte buf[] = new byte[1024];
			int nread;
			while( (nread = is.read( buf )) > -1 )
				bos.write( buf, 0, nread );
			is = new ByteArrayInputStream( bos.toByteArray() );
			bos.close();

			// The header must equal "gzip" exactly, case included; any other value leaves the
			// bytes as received.
			if( "gzip".equals( conn.getHeaderField( "Content-Encoding" ) ) )
				is = new GZIPInputStream( is );
		}
		catch( IOException e )
		{
			// Any IOException other than UnknownHostException is rethrown unchanged after logging.
			IOException ex = e;
			// an unresolved host means there is no network
			if( ex instanceof UnknownHostException )
				ex = new XmlParser.ResultException( 1001 );
			Utils.log( ex );
			throw ex;
		}

		return is;
	}
}
