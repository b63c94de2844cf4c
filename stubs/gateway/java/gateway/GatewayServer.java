/*
 * Local stand-in for the payment system's XML gateway, written from the client's requests; it
 * answers from its own data file (stubs/gateway/data.xml, or the path in -Dgateway.data).
 * Terminal commands (requestLog, requestProcessList, requestZReport, restartClientSoftware,
 * rebootTerminal, disableTerminal) are only checked, recorded and acknowledged: the real gateway
 * commands other machines, and that part is not rebuilt.
 *
 * An HTTP server on 127.0.0.1 (ephemeral port) taking POST <url()> with the client's XML request
 * and answering 200 with <response result="..."> computed per request: auth@login and auth@sign
 * (hex MD5 of the password) are checked, every answer is limited to the person's agent subtree and
 * its terminals, payments are paged through quid/status/count in windows.
 */
package gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import gateway.GatewayData.Cashout;
import gateway.GatewayData.Login;
import gateway.GatewayData.Payment;
import gateway.GatewayData.Provider;
import gateway.GatewayData.Terminal;

import static gateway.GatewayData.child;
import static gateway.GatewayData.children;
import static gateway.GatewayData.words;

public class GatewayServer {
    private static final String PATH = "/xmlgate/xml.jsp";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Set<String> COMMANDS = Set.of("requestLog", "requestProcessList", "requestZReport",
            "restartClientSoftware", "rebootTerminal", "disableTerminal");
    private static final Set<String> MAILED = Set.of("requestLog", "requestProcessList", "requestZReport");
    private static final int NO_RIGHTS = 133, BAD_REQUEST = 300;

    private final GatewayData mData;
    private final HttpServer mHttp;
    private final ExecutorService mPool;
    private final List<Map<String, String>> mCommands = new ArrayList<>();
    /** quid -> a search's frozen rows; the oldest are dropped. */
    private final Map<Long, Query> mQueries = new LinkedHashMap<Long, Query>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Query> eldest) {
            return size() > 200;
        }
    };
    private long mLastQuid = 7700;
    private volatile boolean mVerbose;

    private static final class Query {
        final String login;
        final List<Payment> rows;
        int pending;

        Query(String login, List<Payment> rows, int pending) {
            this.login = login;
            this.rows = rows;
            this.pending = pending;
        }
    }

    /** A request that cannot be answered: the whole reply carries this result code. */
    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    private GatewayServer(GatewayData data) throws IOException {
        mData = data;
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-stand-in");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mPool);
        mHttp.createContext(PATH, this::handle);
        mHttp.start();
    }

    // ------------------------------------------------------------------------ public API

    /** Loads stubs/gateway/data.xml (or -Dgateway.data) and starts listening on 127.0.0.1. */
    public static GatewayServer start() {
        Path file = Paths.get(System.getProperty("gateway.data", "stubs/gateway/data.xml"));
        try {
            return new GatewayServer(GatewayData.load(file));
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in: cannot start with " + file.toAbsolutePath(), e);
        }
    }

    /** The address to use in place of the client's SERVER_URL. */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + PATH;
    }

    public void stop() {
        mHttp.stop(0);
        mPool.shutdownNow();
    }

    /** Terminal commands received so far, in order: "command", "terminal", then the request's other values. */
    public List<Map<String, String>> commands() {
        synchronized (mCommands) {
            return new ArrayList<>(mCommands);
        }
    }

    public static void main(String[] args) {
        GatewayServer server = start();
        server.mVerbose = true;
        System.out.println(server.url());
    }

    // ------------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] reply = answer(ex.getRequestBody().readAllBytes());
            List<String> accepted = ex.getRequestHeaders().get("Accept-Encoding");
            if (accepted != null && String.join(",", accepted).contains("gzip")) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (OutputStream gz = new GZIPOutputStream(bos)) {
                    gz.write(reply);
                }
                reply = bos.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
        } finally {
            ex.close();
        }
    }

    private byte[] answer(byte[] body) {
        Document request;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            request = b.parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            log("-", "unreadable request", BAD_REQUEST);
            return serialize(new Reply(null, null).error(BAD_REQUEST));
        }
        Element root = request.getDocumentElement();
        Element auth = child(root, "auth"), client = child(root, "client");
        String login = auth == null ? "" : auth.getAttribute("login");
        List<String> asked = new ArrayList<>();
        for (Element section : children(root, null))
            for (Element item : children(section, null))
                asked.add(item.getTagName());

        Reply reply = new Reply(zone(client), mData.logins.get(login));
        int code = mData.check(login, auth == null ? null : auth.getAttribute("sign"),
                client == null ? "" : client.getAttribute("terminal"));
        Document out;
        try {
            out = code != 0 ? reply.refused(root, login, code) : reply.answer(root);
        } catch (Failure e) {
            code = e.code;
            out = reply.error(code);
        } catch (RuntimeException e) {
            // a fault of the stand-in itself: still a well-formed reply with status 200
            e.printStackTrace();
            code = BAD_REQUEST;
            out = reply.error(code);
        }
        log(login, String.join(",", asked), code);
        return serialize(out);
    }

    private void log(String login, String asked, int code) {
        if (mVerbose)
            System.out.println(Instant.now() + " " + login + " " + asked + " -> " + code);
    }

    private static ZoneId zone(Element client) {
        String tz = client == null ? "" : client.getAttribute("timezone");
        try {
            if (tz.startsWith("GMT"))
                return ZoneOffset.of(tz.substring(3));
        } catch (DateTimeException e) {
            // the server's own zone then
        }
        return ZoneId.systemDefault();
    }

    private static byte[] serialize(Document doc) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n".getBytes(StandardCharsets.UTF_8));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(bos));
            return bos.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------ one reply

    /** Builds the reply to one request of an authenticated (or refused) login. */
    private final class Reply {
        final Instant now = Instant.now();
        final ZoneId zone;
        final Login login;
        final Set<Integer> scope;
        final Document doc;

        Reply(ZoneId zone, Login login) {
            this.zone = zone;
            this.login = login;
            this.scope = login == null ? Set.of() : mData.scope(login.agent());
            try {
                this.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        Document error(int code) {
            if (doc.getDocumentElement() != null)
                doc.removeChild(doc.getDocumentElement());
            Element r = response(code);
            r.setAttribute("result-description", text(code));
            return doc;
        }

        /**
         * Bad login, password or terminal. A login check (persons asked) gets the result codes first
         * and then its person marked with the result, so the client shows this gateway's text for it;
         * any other request gets the result on the response itself.
         */
        Document refused(Element request, String name, int code) {
            Element persons = child(request, "persons");
            if (persons == null)
                return error(code);
            Element r = response(0);
            Element system = child(request, "system");
            if (system != null && child(system, "getResultCodes") != null)
                resultCodes(add(add(r, "system"), "getResultCodes"));
            Element person = add(add(add(r, "persons"), "getPersonInfo"), "person");
            person.setAttribute("login", name);
            person.setAttribute("result", String.valueOf(code));
            person.setAttribute("result-description", text(code));
            return doc;
        }

        Document answer(Element request) throws Failure {
            Element r = response(0);
            for (Element section : children(request, null)) {
                if (section.getTagName().equals("auth") || section.getTagName().equals("client"))
                    continue;
                Element out = add(r, section.getTagName());
                for (Element item : children(section, null))
                    item(item, out);
            }
            return doc;
        }

        private void item(Element item, Element out) throws Failure {
            String name = item.getTagName();
            switch (name) {
                case "getPersonInfo": person(add(out, name)); break;
                case "getResultCodes": resultCodes(add(out, name)); break;
                case "getAgents": agents(add(out, name)); break;
                case "getBalance": balance(item, out); break;
                case "getProviders": providers(add(out, name)); break;
                case "getTerminalsStatus": statuses(item, add(out, name)); break;
                case "getTerminalsCash": cash(item, add(out, name)); break;
                case "getTerminalsSettings": rows(item, add(out, name), false); break;
                case "getTerminalsStatisticalData": rows(item, add(out, name), true); break;
                case "getTerminals": infos(item, add(out, name)); break;
                case "getPayments": payments(item, add(out, name)); break;
                case "getCashouts": cashouts(item, add(out, name)); break;
                default:
                    if (!COMMANDS.contains(name))
                        throw new Failure(BAD_REQUEST);
                    command(item, add(out, name));
            }
        }

        // -------------------------------------------------------------- persons, system, agents, providers

        private void person(Element out) {
            Element p = add(out, "person");
            Element src = login.person();
            p.setAttribute("id", src.getAttribute("id"));
            p.setAttribute("agent", String.valueOf(login.agent()));
            p.setAttribute("enabled", "true");
            p.setAttribute("name", src.getAttribute("name"));
            p.setAttribute("login", login.login());
            for (Element role : children(src, "role")) {
                Element r = add(p, "role");
                r.setAttribute("right_id", role.getAttribute("right_id"));
                r.setTextContent(role.getTextContent().trim());
            }
        }

        private void resultCodes(Element out) {
            for (Map.Entry<Integer, String> c : mData.codes.entrySet()) {
                Element row = add(out, "row");
                row.setAttribute("err_id", String.valueOf(c.getKey()));
                row.setAttribute("err_text", c.getValue());
            }
        }

        /** The person's agent first, its distributor left out so that it is the root. */
        private void agents(Element out) {
            for (int id : scope) {
                GatewayData.Agent a = mData.agents.get(id);
                Element row = add(out, "row");
                row.setAttribute("agt_id", String.valueOf(a.id()));
                row.setAttribute("agt_distributor_id", String.valueOf(a.parent()));
                row.setAttribute("agt_name", a.name());
                row.setAttribute("agt_city", a.city());
            }
        }

        /** The person's agent, or target-agent; an agent out of scope is left out. */
        private void balance(Element item, Element out) throws Failure {
            Element target = child(item, "target-agent");
            int id = target == null ? login.agent() : (int) number(target.getTextContent());
            if (!scope.contains(id))
                return;
            GatewayData.Agent a = mData.agents.get(id);
            Element b = add(out, "getBalance");
            value(b, "agent-id", String.valueOf(id));
            value(b, "tree-balance", money(mData.treeBalance(id)));
            value(b, "balance", money(a.balance()));
            value(b, "overdraft", money(a.overdraft()));
        }

        private void providers(Element out) {
            for (Provider p : mData.providers) {
                Element row = add(out, "row");
                row.setAttribute("prv-id", String.valueOf(p.id()));
                row.setAttribute("short-name", p.shortName());
                row.setAttribute("long-name", p.longName());
            }
        }

        // -------------------------------------------------------------- terminals

        /** The target-terminal children in scope, or every terminal in scope when there are none. */
        private List<Terminal> targets(Element item) throws Failure {
            List<Terminal> out = new ArrayList<>();
            List<Element> asked = children(item, "target-terminal");
            if (asked.isEmpty()) {
                for (Terminal t : mData.terminals.values())
                    if (scope.contains(t.agent()))
                        out.add(t);
            }
            for (Element e : asked) {
                Terminal t = mData.terminals.get((int) number(e.getTextContent()));
                if (t != null && scope.contains(t.agent()))
                    out.add(t);
            }
            return out;
        }

        private void statuses(Element item, Element out) throws Failure {
            for (Terminal t : targets(item)) {
                Map<String, String> s = new LinkedHashMap<>(t.status());
                Element row = add(out, "row");
                row.setAttribute("trmId", String.valueOf(t.id()));
                row.setAttribute("agtId", String.valueOf(t.agent()));
                String activity = s.remove("activityAgo"), payment = s.remove("paymentAgo"), bits = s.remove("bits");
                if (activity != null)
                    row.setAttribute("lastActivityTime", time(now.minus(GatewayData.age(activity))));
                if (payment != null)
                    row.setAttribute("lastPaymentTime", time(now.minus(GatewayData.age(payment))));
                if (bits != null) {
                    char[] ms = new char[GatewayData.STATUS_BITS];
                    Arrays.fill(ms, '0');
                    for (String bit : words(bits))
                        ms[Integer.parseInt(bit)] = '1';
                    row.setAttribute("machineStatus", new String(ms));
                }
                s.forEach(row::setAttribute);
            }
        }

        private void cash(Element item, Element out) throws Failure {
            for (Terminal t : targets(item)) {
                Element e = add(out, "terminal");
                e.setAttribute("id", String.valueOf(t.id()));
                currency(e, t.notes(), t.coins());
            }
        }

        private void rows(Element item, Element out, boolean statistics) throws Failure {
            for (Terminal t : targets(item)) {
                Element row = add(out, "row");
                row.setAttribute("trmId", String.valueOf(t.id()));
                (statistics ? t.statistics() : t.settings()).forEach(row::setAttribute);
            }
        }

        private void infos(Element item, Element out) throws Failure {
            for (Terminal t : targets(item))
                t.info().forEach(add(out, "row")::setAttribute);
        }

        /** Checked (terminal in scope, e-mail where one is needed), recorded and acknowledged. */
        private void command(Element item, Element out) throws Failure {
            Element target = child(item, "target-terminal");
            Terminal t = target == null ? null : mData.terminals.get((int) number(target.getTextContent()));
            if (t == null || !scope.contains(t.agent()))
                throw new Failure(NO_RIGHTS);
            if (MAILED.contains(item.getTagName()) && text(item, "e-mail") == null)
                throw new Failure(BAD_REQUEST);
            Map<String, String> c = new LinkedHashMap<>();
            c.put("command", item.getTagName());
            c.put("terminal", String.valueOf(t.id()));
            for (Element e : children(item, null))
                if (!e.getTagName().equals("target-terminal"))
                    c.put(e.getTagName(), e.getTextContent().trim());
            c.put("login", login.login());
            synchronized (mCommands) {
                mCommands.add(Collections.unmodifiableMap(c));
            }
        }

        // -------------------------------------------------------------- payments and cash-outs

        /**
         * A new search (no quid) freezes its rows under a new quid and, notReadyPolls times, answers
         * "not ready" (status 1, no rows); then status 3 with count and the rows start..end. An
         * unknown quid or a bad filter gives status 4, which the client reports as 1002.
         */
        private void payments(Element item, Element out) {
            out.setAttribute("result", "0");
            Query q;
            long quid;
            synchronized (mQueries) {
                String asked = item.getAttribute("quid");
                try {
                    if (asked.isEmpty()) {
                        q = new Query(login.login(), matching(item), mData.notReadyPolls);
                        quid = ++mLastQuid;
                        mQueries.put(quid, q);
                    } else {
                        quid = number(asked);
                        q = mQueries.get(quid);
                    }
                } catch (Failure e) {
                    q = null;
                    quid = 0;
                }
                out.setAttribute("quid", String.valueOf(quid));
                if (q == null || !q.login.equals(login.login())) {
                    out.setAttribute("status", "4");
                    out.setAttribute("count", "0");
                    return;
                }
                if (q.pending > 0) {
                    q.pending--;
                    out.setAttribute("status", "1");
                    out.setAttribute("count", "0");
                    return;
                }
            }
            int count = q.rows.size();
            out.setAttribute("status", "3");
            out.setAttribute("count", String.valueOf(count));
            int start = attrNumber(item, "start", 1), end = attrNumber(item, "end", start + 99);
            for (int i = Math.max(start, 1) - 1; i < Math.min(end, count); i++) {
                Payment p = q.rows.get(i);
                Element row = add(out, "row");
                p.attrs().forEach(row::setAttribute);
                row.setAttribute("txn-date", time(p.time()));
                row.setAttribute("booking-date", time(p.time().plusSeconds(1)));
                row.setAttribute("receipt-date", time(p.time().plusSeconds(1)));
                row.setAttribute("payment-date", time(p.time().plusSeconds(5)));
            }
        }

        private List<Payment> matching(Element item) throws Failure {
            Instant from = date(item, "date-from"), to = date(item, "date-to");
            String terminal = text(item, "terminal"), account = text(item, "account-number");
            String txn = text(item, "trm-txn-id"), provider = text(item, "provider"), type = text(item, "txn-type");
            List<Payment> out = new ArrayList<>();
            for (Payment p : mData.payments(now)) {
                Terminal t = mData.terminals.get(p.terminal());
                if (t == null || !scope.contains(t.agent()) || !within(p.time(), from, to)
                        || (terminal != null && number(terminal) != p.terminal())
                        || (account != null && !account.equals(p.account()))
                        || (txn != null && !txn.equals(String.valueOf(p.id())))
                        || (provider != null && number(provider) != p.provider())
                        || (type != null && number(type) != p.txnType()))
                    continue;
                out.add(p);
            }
            return out;
        }

        private void cashouts(Element item, Element out) throws Failure {
            Instant from = date(item, "date-from"), to = date(item, "date-to");
            String terminal = text(item, "terminal-id");
            for (Cashout c : mData.cashouts(now)) {
                Terminal t = mData.terminals.get(c.terminal());
                if (t == null || !scope.contains(t.agent()) || !within(c.date(), from, to)
                        || (terminal != null && number(terminal) != c.terminal()))
                    continue;
                Element e = add(out, "cashout");
                e.setAttribute("id", String.valueOf(c.id()));
                e.setAttribute("status", c.status());
                e.setAttribute("date", time(c.date()));
                e.setAttribute("terminal", String.valueOf(c.terminal()));
                currency(e, c.notes(), c.coins());
            }
        }

        /** Bounds inclusive to the second, as the client drops milliseconds from date-to. */
        private boolean within(Instant t, Instant from, Instant to) {
            return (from == null || !t.isBefore(from)) && (to == null || t.isBefore(to.plusSeconds(1)));
        }

        // -------------------------------------------------------------- helpers

        private Element response(int code) {
            Element r = doc.createElement("response");
            r.setAttribute("result", String.valueOf(code));
            doc.appendChild(r);
            return r;
        }

        private Element add(Element parent, String name) {
            Element e = doc.createElement(name);
            parent.appendChild(e);
            return e;
        }

        private void value(Element parent, String name, String text) {
            add(parent, name).setTextContent(text);
        }

        /** Currency 643 with both notes and coins, from "nominal:count" pairs. */
        private void currency(Element parent, String notes, String coins) {
            Element c = add(parent, "currency");
            c.setAttribute("id", GatewayData.CURRENCY);
            for (String[] kind : new String[][] {{"notes", notes}, {"coins", coins}}) {
                Element list = add(c, kind[0]);
                for (String pair : words(kind[1])) {
                    Element n = add(list, "nominal");
                    n.setAttribute("value", pair.substring(0, pair.indexOf(':')));
                    n.setAttribute("count", pair.substring(pair.indexOf(':') + 1));
                }
            }
        }

        /** yyyy-MM-ddTHH:mm:ss in the client's offset. */
        private String time(Instant t) {
            return TIME.format(t.atZone(zone));
        }

        /** An ISO date with offset as the client sends it; without offset, in the client's zone. */
        private Instant date(Element item, String name) throws Failure {
            String s = text(item, name);
            if (s == null)
                return null;
            try {
                return OffsetDateTime.parse(s).toInstant();
            } catch (DateTimeException e) {
                try {
                    return LocalDateTime.parse(s).atZone(zone).toInstant();
                } catch (DateTimeException e2) {
                    throw new Failure(BAD_REQUEST);
                }
            }
        }

        private String text(int code) {
            return mData.codes.getOrDefault(code, "error " + code);
        }

        private long number(String s) throws Failure {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException e) {
                throw new Failure(BAD_REQUEST);
            }
        }

        private int attrNumber(Element e, String name, int def) {
            try {
                return Integer.parseInt(e.getAttribute(name).trim());
            } catch (NumberFormatException ex) {
                return def;
            }
        }

        /** The trimmed text of a child element, null when absent or empty. */
        private String text(Element item, String name) {
            Element e = child(item, name);
            String s = e == null ? "" : e.getTextContent().trim();
            return s.isEmpty() ? null : s;
        }

        private String money(BigDecimal v) {
            return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
        }
    }
}
