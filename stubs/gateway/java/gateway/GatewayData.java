/*
 * Local stand-in for the payment system's XML gateway, written from the client's requests; it
 * answers from its own data file (stubs/gateway/data.xml). Terminal commands are only recorded and
 * acknowledged. This class holds that data: agents, logins, providers, terminals, result codes,
 * and the payments and cash-outs generated from the file's compact description.
 */
package gateway;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class GatewayData {
    /** Number of characters in a terminal's machineStatus. */
    static final int STATUS_BITS = 26;
    static final String CURRENCY = "643";

    record Agent(int id, int parent, String name, String city, BigDecimal balance, BigDecimal overdraft) {}

    record Login(String login, String md5, String terminal, int agent, Element person) {}

    record Provider(int id, String shortName, String longName, String[] accounts, int min, int max, BigDecimal fee) {}

    /** status, settings and statistics are already merged with the file's defaults. */
    record Terminal(int id, int agent, Map<String, String> info, Map<String, String> status,
                    Map<String, String> settings, Map<String, String> statistics, String notes, String coins) {}

    /** attrs holds every row attribute but the dates, which follow from time. */
    record Payment(long id, int terminal, int provider, String account, int txnType, Instant time,
                   Map<String, String> attrs) {}

    record Cashout(long id, int terminal, Instant date, String status, String notes, String coins) {}

    final Map<Integer, String> codes = new LinkedHashMap<>();
    final Map<Integer, Agent> agents = new LinkedHashMap<>();
    final Map<String, Login> logins = new HashMap<>();
    final List<Provider> providers = new ArrayList<>();
    final Map<Integer, Terminal> terminals = new LinkedHashMap<>();
    final int notReadyPolls;

    private final Element mPayments;
    private final Element mCashouts;
    private Instant mAnchor;
    private List<Payment> mPaymentList;
    private List<Cashout> mCashoutList;

    private GatewayData(Element root) {
        for (Element e : children(child(root, "resultCodes"), "code"))
            codes.put(Integer.parseInt(e.getAttribute("id")), e.getAttribute("text"));
        for (Element e : children(child(root, "agents"), "agent"))
            agents.put(num(e, "id"), new Agent(num(e, "id"), num(e, "parent"), e.getAttribute("name"),
                    e.getAttribute("city"), new BigDecimal(e.getAttribute("balance")),
                    new BigDecimal(e.getAttribute("overdraft"))));
        for (Element e : children(child(root, "logins"), "login"))
            logins.put(e.getAttribute("login"), new Login(e.getAttribute("login"), md5(e.getAttribute("password")),
                    e.getAttribute("terminal"), num(e, "agent"), e));
        for (Element e : children(child(root, "providers"), "provider"))
            providers.add(new Provider(num(e, "id"), e.getAttribute("short"), e.getAttribute("long"),
                    words(e.getAttribute("accounts")), num(e, "min"), num(e, "max"),
                    new BigDecimal(e.getAttribute("fee").isEmpty() ? "0" : e.getAttribute("fee"))));

        Element trms = child(root, "terminals");
        Element defs = child(trms, "defaults");
        for (Element e : children(trms, "terminal")) {
            Map<String, String> status = merged(defs, e, "status");
            for (String name : words(status.remove("omit")))
                status.remove(name);
            Map<String, String> cash = merged(defs, e, "cash");
            terminals.put(num(e, "trm_id"), new Terminal(num(e, "trm_id"), num(e, "agt_id"), attributes(e), status,
                    merged(defs, e, "settings"), merged(defs, e, "statistics"),
                    cash.getOrDefault("notes", ""), cash.getOrDefault("coins", "")));
        }

        mPayments = child(root, "payments");
        mCashouts = child(root, "cashouts");
        notReadyPolls = num(mPayments, "notReadyPolls");
    }

    static GatewayData load(Path file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setIgnoringComments(true);
        Document doc = f.newDocumentBuilder().parse(file.toFile());
        return new GatewayData(doc.getDocumentElement());
    }

    // ------------------------------------------------------------------------ queries

    /** 0 when login, sign and client terminal match, else the result code to answer with. */
    int check(String login, String sign, String terminal) {
        Login l = logins.get(login);
        if (l == null || sign == null || !l.md5().equalsIgnoreCase(sign))
            return 150;
        if (!l.terminal().isEmpty() && !l.terminal().equals(terminal))
            return 151;
        return 0;
    }

    /** The agent and all agents below it, in tree order (parents before their children). */
    Set<Integer> scope(int agent) {
        Set<Integer> out = new LinkedHashSet<>();
        if (agents.containsKey(agent))
            walk(agent, out);
        return out;
    }

    private void walk(int agent, Set<Integer> out) {
        if (!out.add(agent))
            return;
        for (Agent a : agents.values())
            if (a.parent() == agent)
                walk(a.id(), out);
    }

    /** The agent's own balance plus those of every agent below it. */
    BigDecimal treeBalance(int agent) {
        BigDecimal sum = BigDecimal.ZERO;
        for (int id : scope(agent))
            sum = sum.add(agents.get(id).balance());
        return sum;
    }

    Provider provider(int id) {
        for (Provider p : providers)
            if (p.id() == id)
                return p;
        return null;
    }

    /** The generated payments, ascending by time, the same set for the same ten-minute anchor. */
    synchronized List<Payment> payments(Instant now) {
        regenerate(now);
        return mPaymentList;
    }

    synchronized List<Cashout> cashouts(Instant now) {
        regenerate(now);
        return mCashoutList;
    }

    // ------------------------------------------------------------------------ generation

    /** Anchored at now rounded down to ten minutes, so a run sees a stable set. */
    private void regenerate(Instant now) {
        Instant anchor = Instant.ofEpochSecond(now.getEpochSecond() / 600 * 600);
        if (anchor.equals(mAnchor))
            return;
        mAnchor = anchor;
        mPaymentList = generatePayments(anchor);
        mCashoutList = generateCashouts(anchor);
    }

    private List<Payment> generatePayments(Instant anchor) {
        Element p = mPayments;
        Random r = new Random(num(p, "seed"));
        String[] trms = words(p.getAttribute("terminals"));
        String[] statuses = words(p.getAttribute("statuses"));
        String[] types = words(p.getAttribute("txnTypes"));
        String[] errors = words(p.getAttribute("errors"));
        List<Provider> prvs = new ArrayList<>();
        for (Provider v : providers)
            if (v.accounts().length > 0)
                prvs.add(v);
        int count = num(p, "count"), recent = num(p, "recent");
        long step = age(p.getAttribute("recentStep")).getSeconds();
        long first = 60 + recent * step, span = num(p, "days") * 86400L - first;

        List<Object[]> drafts = new ArrayList<>();
        for (int k = 0; k < count; k++) {
            // the same draws in the same order for every payment keep the set fixed
            long ageSec = k < recent ? 60 + k * step : first + (long) (r.nextDouble() * span);
            int trm = Integer.parseInt(trms[r.nextInt(trms.length)]);
            Provider prv = prvs.get(r.nextInt(prvs.size()));
            String account = prv.accounts()[r.nextInt(prv.accounts().length)];
            int rubles = prv.min() + r.nextInt(prv.max() - prv.min() + 1);
            int status = Integer.parseInt(statuses[r.nextInt(statuses.length)]);
            int type = Integer.parseInt(types[r.nextInt(types.length)]);
            int error = Integer.parseInt(errors[r.nextInt(errors.length)]);
            boolean comment = r.nextInt(10) == 0;
            drafts.add(new Object[] {anchor.minusSeconds(ageSec), trm, prv, account, rubles, status, type,
                    status == 0 ? error : 0, comment});
        }
        drafts.sort(Comparator.comparing(d -> (Instant) d[0]));

        List<Payment> out = new ArrayList<>();
        long firstId = Long.parseLong(p.getAttribute("firstId"));
        for (int i = 0; i < drafts.size(); i++) {
            Object[] d = drafts.get(i);
            long id = firstId + i;
            int trm = (Integer) d[1];
            Provider prv = (Provider) d[2];
            String account = (String) d[3];
            BigDecimal to = BigDecimal.valueOf((Integer) d[4]).setScale(2);
            BigDecimal from = to.add(to.multiply(prv.fee()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
            int status = (Integer) d[5];
            Terminal t = terminals.get(trm);

            Map<String, String> a = new LinkedHashMap<>();
            a.put("id", String.valueOf(id));
            a.put("uid", String.valueOf(i + 1));
            a.put("pay-id", String.valueOf(880000 + i + 1));
            a.put("receipt-id", String.valueOf(3000 + i + 1));
            a.put("cancel-uid", "0");
            a.put("from-amount", from.toPlainString());
            a.put("to-amount", to.toPlainString());
            a.put("from-curr", CURRENCY);
            a.put("to-curr", CURRENCY);
            a.put("status", String.valueOf(status));
            a.put("error-code", String.valueOf(d[7]));
            a.put("txn-type", String.valueOf(d[6]));
            a.put("trm-id", String.valueOf(trm));
            a.put("to-prv-id", String.valueOf(prv.id()));
            a.put("to-prv-short-name", prv.shortName());
            a.put("to-account", account);
            a.put("to-agt-id", prv.id() == 7 ? account : "0");
            a.put("from-agt-id", String.valueOf(t == null ? 0 : t.agent()));
            a.put("from-prv-id", "0");
            a.put("operator-id", "0");
            a.put("serial", "S" + trm + "-" + (i + 1));
            a.put("comment", (Boolean) d[8] ? "Платёж повторён по просьбе клиента" : "");
            a.put("from-account", "");
            out.add(new Payment(id, trm, prv.id(), account, (Integer) d[6], (Instant) d[0], a));
        }
        return out;
    }

    private List<Cashout> generateCashouts(Instant anchor) {
        Element c = mCashouts;
        Random r = new Random(num(c, "seed"));
        String[] notes = words(c.getAttribute("notes"));
        String[] coins = words(c.getAttribute("coins"));
        List<Object[]> drafts = new ArrayList<>();
        for (Element e : children(c, "cashout"))
            for (String ago : words(e.getAttribute("ago")))
                drafts.add(new Object[] {anchor.minus(age(ago)), num(e, "terminal"),
                        counts(r, notes, 60, true), counts(r, coins, 40, false)});
        drafts.sort(Comparator.comparing(d -> (Instant) d[0]));

        List<Cashout> out = new ArrayList<>();
        long firstId = Long.parseLong(c.getAttribute("firstId"));
        for (int i = 0; i < drafts.size(); i++) {
            Object[] d = drafts.get(i);
            out.add(new Cashout(firstId + i, (Integer) d[1], (Instant) d[0], c.getAttribute("status"),
                    (String) d[2], (String) d[3]));
        }
        return out;
    }

    /** "value:count" pairs with random counts below max; with atLeastOne, never an empty list. */
    private static String counts(Random r, String[] values, int max, boolean atLeastOne) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            int n = r.nextInt(max);
            if (n > 0)
                sb.append(sb.length() == 0 ? "" : " ").append(v).append(':').append(n);
        }
        if (atLeastOne && sb.length() == 0 && values.length > 0)
            sb.append(values[0]).append(":1");
        return sb.toString();
    }

    // ------------------------------------------------------------------------ helpers

    private static final Pattern AGE = Pattern.compile("(\\d+)([dhms])");

    /** "40d", "3h", "1m", "20s" and sums such as "2d3h". */
    static Duration age(String s) {
        Duration d = Duration.ZERO;
        Matcher m = AGE.matcher(s);
        while (m.find()) {
            long n = Long.parseLong(m.group(1));
            switch (m.group(2)) {
                case "d": d = d.plusDays(n); break;
                case "h": d = d.plusHours(n); break;
                case "m": d = d.plusMinutes(n); break;
                default: d = d.plusSeconds(n);
            }
        }
        return d;
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String[] words(String s) {
        return s == null || s.isBlank() ? new String[0] : s.trim().split("\\s+");
    }

    static Element child(Element parent, String name) {
        List<Element> l = children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Child elements, all of them when name is null. */
    static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        if (parent != null)
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && (name == null || name.equals(n.getNodeName())))
                    out.add((Element) n);
        return out;
    }

    static Map<String, String> attributes(Element e) {
        Map<String, String> out = new LinkedHashMap<>();
        if (e != null) {
            NamedNodeMap m = e.getAttributes();
            for (int i = 0; i < m.getLength(); i++)
                out.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
        }
        return out;
    }

    private static Map<String, String> merged(Element defaults, Element terminal, String name) {
        Map<String, String> out = attributes(child(defaults, name));
        out.putAll(attributes(child(terminal, name)));
        return out;
    }

    private static int num(Element e, String name) {
        String v = e.getAttribute(name);
        return v.isEmpty() ? 0 : Integer.parseInt(v.trim());
    }
}
