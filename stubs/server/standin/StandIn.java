// Stand-in for the app's SOAP backend (service.asmx, OtherService.asmx, ... on the app's hosts), a real
// server that can't be had. It answers the app's MRREQ requests from the in-memory State, so that the
// app and its tests can run. Not the real service: just enough of it, computed from State.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class StandIn {
    /** Answers one request: returns the STMSG value (String, Map, List, Number) or a reply(...). */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** Thrown by a handler: the reply gets STCODE "1" and this message. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public Fail(String message) { super(message); }
    }

    /** A reply with extra top-level MRRESP keys beside STCODE and STMSG. */
    public static final class Reply {
        final Object stmsg; final Map<String, ?> extra;
        Reply(Object stmsg, Map<String, ?> extra) { this.stmsg = stmsg; this.extra = extra; }
    }

    public static Reply reply(Object stmsg, Map<String, ?> extra) { return new Reply(stmsg, extra); }

    /** A reply sent as it is, with no MRRESP around it (for endpoints that answer in their own shape). */
    public static final class Raw {
        final String text;
        Raw(String text) { this.text = text; }
    }

    /** A reply body of its own: a String goes out as it is, anything else as JSON. */
    public static Raw raw(Object body) { return new Raw(body instanceof String ? (String) body : json(body)); }

    /** An ordered map from key, value, key, value, ... (for replies). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Handlers by REQTYPE (case-sensitive). */
    static final Map<String, Handler> HANDLERS = new HashMap<>();
    /** Handlers by lower-case path suffix (e.g. "aeps1service.ashx"), for non-SOAP endpoints. */
    static final Map<String, Handler> PATHS = new HashMap<>();

    static { // every area registers its handlers here, one call each
        Core.register();
        Bills.register();
        Signup.register();
        Reports.register();
        Icici.register();
        Home.register();
        Eko.register();
        Partner.register();
        Topups.register();
    }

    private static HttpsServer server;

    /** Starts the server once per JVM (later calls do nothing). Its threads are daemons. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            char[] pw = "standin".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Listens where stubs/hosts points the app's hosts (an address on this machine).
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.topup-api.example"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin"); t.setDaemon(true); return t;
            }));
            s.createContext("/", StandIn::serve);
            // the dispatcher thread inherits daemon status from the thread that starts it
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) { server.stop(0); server = null; }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in backend listening on port 443");
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            Object a;
            try {
                a = answer(new Req(parseFields(body, query), path, body, query));
            } catch (Fail f) { // the request is not well-formed XML
                a = Map.of("MRRESP", map("STCODE", "1", "STMSG", f.getMessage()));
            }
            byte[] out = (a instanceof Raw ? ((Raw) a).text : json(a)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The MRRESP object for one request. */
    static Object answer(Req r) {
        Map<String, Object> resp = new LinkedHashMap<>();
        try {
            Handler h = null;
            String p = r.path.toLowerCase();
            for (Map.Entry<String, Handler> e : PATHS.entrySet()) if (p.endsWith(e.getKey())) h = e.getValue();
            if (h == null) {
                String type = r.need("REQTYPE");
                h = HANDLERS.get(type);
                if (h == null) throw new Fail("Unknown request " + type);
            }
            Object v;
            synchronized (State.class) { v = h.handle(r); }
            if (v instanceof Raw) return v;
            resp.put("STCODE", "0");
            if (v instanceof Reply) {
                resp.put("STMSG", ((Reply) v).stmsg);
                resp.putAll(((Reply) v).extra);
            } else resp.put("STMSG", v);
        } catch (Fail f) {
            resp.put("STCODE", "1"); resp.put("STMSG", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resp.put("STCODE", "1"); resp.put("STMSG", "Stand-in error: " + e);
        }
        return Map.of("MRRESP", resp);
    }

    /** The MRREQ fields from a SOAP body or form field sRequest; otherwise the form/query fields. */
    static Map<String, String> parseFields(String body, String query) {
        int a = body.indexOf("<sRequest>"), b = body.indexOf("</sRequest>");
        if (a >= 0 && b > a) return parseMrreq(unescape(wellFormed(body).substring(a + 10, b)));
        Map<String, String> form = new LinkedHashMap<>();
        for (String src : new String[] {query, body.contains("<") ? null : body}) {
            if (src == null || src.isEmpty()) continue;
            for (String kv : src.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) form.put(urlDecode(kv.substring(0, i)), urlDecode(kv.substring(i + 1)));
            }
        }
        return form.containsKey("sRequest") ? parseMrreq(form.get("sRequest")) : form;
    }

    private static final Pattern ELEMENT = Pattern.compile("<([A-Za-z0-9_]+)\\s*>(.*?)</\\1\\s*>", Pattern.DOTALL);

    /** "%3CMRREQ%3E%3CREQTYPE%3ELOGIN..." (or the XML itself) -> {REQTYPE=LOGIN, ...}. */
    static Map<String, String> parseMrreq(String s) {
        s = s.trim();
        if (!s.startsWith("<")) s = urlDecode(s);
        int a = s.indexOf("<MRREQ>"), b = s.lastIndexOf("</MRREQ>");
        if (a >= 0 && b > a) s = wellFormed(s.substring(a, b + 8)).substring(7, b - a);
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = ELEMENT.matcher(s);
        while (m.find()) fields.put(m.group(1), unescape(m.group(2)).trim());
        return fields;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** The SOAP envelope and its MRREQ are XML to the real service: one that is not well-formed is refused. */
    private static String wellFormed(String xml) {
        try {
            DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            parser.setErrorHandler(new DefaultHandler());
            parser.parse(new InputSource(new StringReader(xml)));
            return xml;
        } catch (Exception e) {
            throw new Fail("Invalid request: " + e.getMessage());
        }
    }

    private static String urlDecode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** A tiny JSON writer: Map, Collection, String, Number, Boolean, null. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof BigDecimal) sb.append(((BigDecimal) v).toPlainString());
        else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep); sep = ",";
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) { sb.append(sep); sep = ","; write(sb, o); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** One request: its fields (MRREQ children or form fields), path, raw body and query string. */
    public static final class Req {
        public final Map<String, String> fields;
        public final String path, body, query;

        Req(Map<String, String> fields, String path, String body, String query) {
            this.fields = fields; this.path = path; this.body = body; this.query = query == null ? "" : query;
        }

        /** The field's value, or "" when absent. */
        public String get(String key) { return fields.getOrDefault(key, ""); }

        /** The field's value; Fail("<KEY> is required") when absent or blank. */
        public String need(String key) {
            String v = get(key).trim();
            if (v.isEmpty()) throw new Fail(key + " is required");
            return v;
        }

        /** The member named by MOBILENO, checked against SMSPWD. */
        public State.Member member() { return member("MOBILENO", "SMSPWD"); }

        /** The member named by the mobile field, checked against the PIN field. */
        public State.Member member(String mobileKey, String pinKey) {
            State.Member m = State.byMobile(need(mobileKey));
            if (m == null) throw new Fail("Invalid Mobile Number");
            if (!m.smsPin.equals(get(pinKey).trim())) throw new Fail("Invalid SMS PIN");
            return m;
        }
    }
}
