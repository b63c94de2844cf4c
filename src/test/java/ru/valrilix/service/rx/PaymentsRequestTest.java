/*
 * Runs a PaymentsRequest three times against a local HTTP server on a free port, reached through
 * the gateway.url system property: once through a poll and two windows, once with every answer
 * failing, and once against a port with no server. The server's handler and the test share the
 * asked list and the failing flag, so each scripted answer depends on how many requests came
 * before it.
 */
package ru.valrilix.service.rx;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.valrilix.AppHost;
import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.reqparams.PaymentSearchParams;
import ru.valrilix.xmla.XmlParser;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;

/**
 * The async windows of a payment search, against a gateway that answers from a script: "not
 * ready" asks for the same window again with the search's quid, OK moves to the next window of
 * 100, the windows end once they cover the count, and a failed search reports 1002. A window that
 * cannot be fetched ends the search with its error, once.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsRequestTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void windowsRepeatUntilReadyAndEndAtCount() throws Exception {
        // Holds one "start-end quid" entry per request, in arrival order, and also steers the
        // script, since an empty list means the first request.
        List<String> asked = new ArrayList<>();
        // A one-element array lets the handler lambda read a flag that the test flips later.
        boolean[] failing = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The lookaheads take start, end and quid from the getPayments tag in any attribute
            // order; quid is optional, so group(3) is null when the request has none, which gives
            // the "null" in the first expected entry.
            Matcher m = Pattern.compile("<getPayments(?=[^>]*start=\"(\\d+)\")(?=[^>]*end=\"(\\d+)\")(?:(?=[^>]*quid=\"(\\d+)\"))?")
                    .matcher(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            m.find();
            // Failing gives 4 on every request; otherwise only the first request gets 1 (not
            // ready) and all later ones get 3, which carries rows.
            int start = Integer.parseInt(m.group(1)), end = Integer.parseInt(m.group(2)), status = failing[0] ? 4 : asked.isEmpty() ? 1 : 3;
            asked.add(start + "-" + end + " " + m.group(3));
            int count = 200;
            StringBuilder out = new StringBuilder("<response result=\"0\"><getPayments result=\"0\" quid=\"7\" status=\"" + status + "\" count=\"" + count + "\">");
            // Rows come only with status 3: ids 1..100, then 101..min(200, 200), 200 rows in all,
            // and a window past 200 would stay empty.
            for (int i = start; status == 3 && i <= Math.min(end, count); i++)
                out.append("<row id=\"").append(i).append("\"/>");
            byte[] reply = out.append("</getPayments></response>").toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty("gateway.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Bundle b = new Bundle();
            b.putString(Auth.LOGIN_KEY, "observer");
            b.putString(Auth.PASSWORD_KEY, "03a3303a1a21a74bd1f3cfdca170d54c");
            b.putString(Auth.TERMINAL_KEY, "10001");
            Auth auth = new Auth(b);
            AuthManager.instance(RuntimeEnvironment.getApplication()).add(auth);
            PaymentSearchParams params = PaymentSearchParams.createDefault(auth);

            List<Object> got = new PaymentsRequest(RuntimeEnvironment.getApplication(), params).parse().toList().toBlocking().single();
            // The not-ready answer makes the client ask for 1-100 again with quid 7 from that
            // answer, then 101-200; no third window follows, because 200 rows cover the count.
            assertEquals(Arrays.asList("1-100 null", "1-100 7", "101-200 7"), asked);
            assertEquals(200, got.size());

            failing[0] = true;
            // materialize turns the error into a notification, so last() returns it instead of
            // throwing.
            Throwable error = new PaymentsRequest(RuntimeEnvironment.getApplication(), params).parse().materialize().toBlocking().last().getThrowable();
            assertEquals(1002, ((XmlParser.ResultException) error).getCode());
            // The failed search made exactly one request, the fourth, and did not poll again.
            assertEquals(4, asked.size());

            System.setProperty("gateway.url", "http://127.0.0.1:1/"); // no gateway there
            TestSubscriber<Object> failed = new TestSubscriber<>();
            new PaymentsRequest(RuntimeEnvironment.getApplication(), params).parse().unsafeSubscribe(failed);
            failed.awaitTerminalEvent();
            Thread.sleep(4500); // past the next poll
            // The error must arrive exactly once, even after a later poll would have run.
            assertEquals(1, failed.getOnErrorEvents().size());
        } finally {
            // Stopping the server and clearing the property keeps later tests off this port.
            server.stop(0);
            System.clearProperty("gateway.url");
        }
    }
}
