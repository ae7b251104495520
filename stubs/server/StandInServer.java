// Stand-in for the app's HTTPS back end and device-login page; not the real service.
// Run from the project root: java stubs/server/StandInServer.java [port] [data-file] [keystore]
// (defaults: 8443, stubs/server/data.xml, stubs/server/server.p12). Port 0 picks a free port.
// Every answer is computed from the data file (re-read whenever it changes) and from the
// sessions issued at device login (kept in memory only; a session token is honoured only on
// its own account's host, <subdomain>.localhost). Listens on loopback only.

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class StandInServer {
  record App(String id, String name, String iconUrl, String method, String category, String url,
             String triggerUrl, boolean listUrl, String formName, String formValue,
             String userField, String passwordField) {}
  record Login(App app, String username, String password) {}
  record User(String name, String password, String fullName, String logoUrl, List<Login> logins) {}
  record Account(String subdomain, String color, String accentColor, String logo, Map<String, User> users) {}
  record Data(String dsl, Map<String, Account> accounts) {}
  record Session(String subdomain, String user) {}
  record Reply(int code, String type, String body) {}

  static final SecureRandom RANDOM = new SecureRandom();
  static final byte[] JWT_SECRET = new byte[32];
  static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
  static Path dataFile;
  static long dataStamp = Long.MIN_VALUE;
  static Data data;

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
    dataFile = Path.of(args.length > 1 ? args[1] : "stubs/server/data.xml");
    Path keystore = Path.of(args.length > 2 ? args[2] : "stubs/server/server.p12");
    RANDOM.nextBytes(JWT_SECRET);
    currentData(); // fail early on a broken data file

    char[] pass = "changeit".toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, pass); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, pass);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", StandInServer::handle);
    server.start();
    System.out.println("listening on https://localhost:" + server.getAddress().getPort());
    System.out.flush();
  }

  // ---- data file ----

  static synchronized Data currentData() throws Exception {
    long stamp = Files.getLastModifiedTime(dataFile).toMillis() ^ Files.size(dataFile);
    if (data == null || stamp != dataStamp) {
      try {
        data = parse(dataFile);
        dataStamp = stamp;
      } catch (Exception e) {
        if (data == null) throw e;
        System.err.println("keeping previous data, cannot read " + dataFile + ": " + e);
      }
    }
    return data;
  }

  static Data parse(Path file) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Element root = f.newDocumentBuilder().parse(file.toFile()).getDocumentElement();
    Map<String, Account> accounts = new LinkedHashMap<>();
    for (Element a : children(root, "account")) {
      Map<String, App> apps = new HashMap<>();
      for (Element p : children(a, "app")) {
        App app = new App(p.getAttribute("id"), p.getAttribute("name"), p.getAttribute("icon_url"),
            p.getAttribute("method"), p.getAttribute("category"), p.getAttribute("url"),
            p.getAttribute("trigger_url"), !"false".equals(p.getAttribute("list_url")),
            p.getAttribute("form_name"), p.getAttribute("form_value"),
            or(p.getAttribute("username_field"), "username"), or(p.getAttribute("password_field"), "password"));
        apps.put(app.id(), app);
      }
      Map<String, User> users = new LinkedHashMap<>();
      for (Element u : children(a, "user")) {
        List<Login> logins = new ArrayList<>();
        for (Element l : children(u, "login")) {
          App app = apps.get(l.getAttribute("app"));
          if (app == null) throw new IllegalArgumentException("user " + u.getAttribute("name") + ": unknown app " + l.getAttribute("app"));
          logins.add(new Login(app, l.getAttribute("username"), l.getAttribute("password")));
        }
        users.put(u.getAttribute("name"), new User(u.getAttribute("name"), u.getAttribute("password"),
            u.getAttribute("full_name"), u.getAttribute("logo_url"), logins));
      }
      String sub = a.getAttribute("subdomain").toLowerCase(Locale.ROOT);
      accounts.put(sub, new Account(sub, a.getAttribute("color"), a.getAttribute("accent_color"), a.getAttribute("logo_url"), users));
    }
    return new Data(root.getAttribute("device_login_url"), accounts);
  }

  static List<Element> children(Element parent, String name) {
    List<Element> out = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element e && e.getTagName().equals(name)) out.add(e);
    return out;
  }

  static String or(String s, String fallback) { return s == null || s.isEmpty() ? fallback : s; }

  // ---- HTTP ----

  static void handle(HttpExchange ex) throws IOException {
    Reply r;
    try {
      r = answer(ex);
    } catch (Exception e) {
      e.printStackTrace();
      r = new Reply(500, "text/plain", "server error\n");
    }
    byte[] body = r.body().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", r.type() + "; charset=utf-8");
    ex.getResponseHeaders().set("Cache-Control", "no-store");
    ex.sendResponseHeaders(r.code(), body.length);
    try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code());
  }

  static Reply answer(HttpExchange ex) throws Exception {
    String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
    Map<String, String> q = params(ex.getRequestURI().getRawQuery());
    if (method.equals("POST")) q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "").toLowerCase(Locale.ROOT);
    String sub = host.replaceFirst("[.:].*", "");
    Data d = currentData();
    Account account = d.accounts().get(sub);
    Session s = SESSIONS.get(q.getOrDefault("session_token", ""));
    User user = s != null && account != null && s.subdomain().equals(sub) ? account.users().get(s.user()) : null;
    String get = method.equals("GET") ? path : "", post = method.equals("POST") ? path : "";

    if (get.equals("/api/v1/domain_available"))
      return json("{\"data\":[{\"subdomain_available\":\"" + (account == null) + "\"}]}");
    if (get.equals("/mobile/v1/metadata"))
      return json("{\"dsl\":" + jsonStr(or(d.dsl(), "https://" + host)) + "}");
    if (get.equals("/users/device_login"))
      return loginForm(q.getOrDefault("subdomain", sub), false);
    if (post.equals("/users/device_login")) return deviceLogin(d, q.getOrDefault("subdomain", sub), q);
    if (post.equals("/api/v3/custom_brand")) {
      if (user == null) return new Reply(401, "application/json", "{\"error\":\"unknown session\"}");
      return json("{\"data\":{\"custom_color\":" + jsonStr(account.color()) + ",\"custom_accent_color\":"
          + jsonStr(account.accentColor()) + ",\"logo\":" + (account.logo().isEmpty() ? "null" : jsonStr(account.logo())) + "}}");
    }
    if (get.equals("/mobile/v3/logins")) {
      List<Login> all = user == null ? List.of() : user.logins();
      int perPage = number(q.get("per_page"), all.size()), page = Math.max(1, number(q.get("page"), 1));
      long from = (long) (page - 1) * Math.max(perPage, 0);
      StringBuilder sb = new StringBuilder();
      for (long i = from; i < Math.min(all.size(), from + perPage); i++) site(sb, all.get((int) i).app(), true);
      // the number of pages, in the header that the app reads
      ex.getResponseHeaders().set("TOTAL-PAGES", String.valueOf(perPage > 0 ? (all.size() + perPage - 1) / perPage : 1));
      return xml("sites", sb.toString());
    }
    if (get.startsWith("/mobile/v3/logins/")) {
      Login l = login(user, path.substring("/mobile/v3/logins/".length()));
      StringBuilder sb = new StringBuilder();
      if (l != null) site(sb, l.app(), false);
      return xml("sites", sb.toString());
    }
    if (get.equals("/mobile/v1/login") || get.startsWith("/mobile/v1/login/get_credentials/")) {
      if (user == null) return new Reply(401, "text/plain", "unknown session\n");
      String id = get.equals("/mobile/v1/login") ? q.get("id") : path.substring(path.lastIndexOf('/') + 1);
      Login l = login(user, id);
      if (l == null) return new Reply(404, "text/plain", "no such app for this user\n");
      if (get.startsWith("/mobile/v1/login/get_credentials/"))
        return xml("credentials", el("redirect", l.app().url()) + "<basic_authentication>" + el("username", l.username())
            + el("password", l.password()) + el("url", l.app().url()) + "</basic_authentication>");
      return q.containsKey("tag") ? script(l) : postPage(l);
    }
    if (get.equals("/mobile/v1/sessions/get_info")) {
      if (user == null) return new Reply(401, "text/plain", "unknown session\n");
      return xml("user", el("full_name", user.fullName()) + el("logo_url", user.logoUrl()));
    }
    return new Reply(404, "text/plain", "not found\n");
  }

  static Login login(User user, String id) {
    if (user != null) for (Login l : user.logins()) if (l.app().id().equals(id)) return l;
    return null;
  }

  static Reply deviceLogin(Data d, String sub, Map<String, String> q) throws Exception {
    Account account = d.accounts().get(sub.toLowerCase(Locale.ROOT));
    User user = account == null ? null : account.users().get(q.getOrDefault("username", ""));
    if (user == null || !MessageDigest.isEqual(user.password().getBytes(StandardCharsets.UTF_8),
        q.getOrDefault("password", "").getBytes(StandardCharsets.UTF_8)))
      return loginForm(sub, true);
    byte[] raw = new byte[24];
    RANDOM.nextBytes(raw);
    String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
    SESSIONS.put(token, new Session(account.subdomain(), user.name()));
    String jwt = jwt("{\"sub\":" + jsonStr(user.name()) + ",\"subdomain\":" + jsonStr(account.subdomain())
        + ",\"iat\":" + System.currentTimeMillis() / 1000 + "}");
    return html("Signed in", "<p>Signed in as " + h(user.fullName()) + " (" + h(account.subdomain()) + ").</p>\n"
        + "<div id=\"token\" data-token=\"" + h(token) + "\" data-jwt=\"" + h(jwt) + "\"></div>");
  }

  static Reply loginForm(String sub, boolean failed) {
    return html("Sign in", "<h1>Sign in to " + h(sub) + "</h1>\n"
        + (failed ? "<p class=\"error\">Wrong user name or password.</p>\n" : "")
        + "<form method=\"post\" action=\"/users/device_login?subdomain=" + h(URLEncoder.encode(sub, StandardCharsets.UTF_8)) + "\">\n"
        + "<input type=\"hidden\" name=\"subdomain\" value=\"" + h(sub) + "\">\n"
        + "<p><label>User name <input name=\"username\" autocomplete=\"username\"></label></p>\n"
        + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>\n"
        + "<p><button type=\"submit\">Sign in</button></p>\n</form>");
  }

  static Reply script(Login l) {
    App a = l.app();
    return new Reply(200, "application/javascript", "<![CDATA[\nfunction perform_login(document) {\n"
        + "  var formAttr = " + js(a.formName()) + ", formValue = " + js(a.formValue()) + ";\n"
        + "  var userField = " + js(a.userField()) + ", passwordField = " + js(a.passwordField()) + ";\n"
        + "  var forms = document.getElementsByTagName('form');\n"
        + "  for (var i = 0; i < forms.length; i++) {\n"
        + "    var f = forms[i];\n"
        + "    if (formAttr && f.getAttribute(formAttr) != formValue) continue;\n"
        + "    for (var j = 0; j < f.elements.length; j++) {\n"
        + "      var e = f.elements[j], name = e.getAttribute('name');\n"
        + "      if (name == userField) e.value = " + js(l.username()) + ";\n"
        + "      else if (name == passwordField) e.value = " + js(l.password()) + ";\n"
        + "    }\n"
        + "    f.submit();\n    return true;\n  }\n  return false;\n}\n]]>\n");
  }

  static Reply postPage(Login l) {
    App a = l.app();
    if (a.url().isEmpty()) return new Reply(404, "text/plain", "app has no url\n");
    return html("Signing in to " + a.name(), "<form method=\"post\" action=\"" + h(a.url()) + "\">\n"
        + "<input type=\"hidden\" name=\"" + h(a.userField()) + "\" value=\"" + h(l.username()) + "\">\n"
        + "<input type=\"hidden\" name=\"" + h(a.passwordField()) + "\" value=\"" + h(l.password()) + "\">\n"
        + "<noscript><button type=\"submit\">Continue</button></noscript>\n</form>\n"
        + "<script>document.forms[0].submit();</script>");
  }

  static void site(StringBuilder sb, App a, boolean list) {
    sb.append("<site>").append(el("id", a.id())).append(el("name", a.name())).append(el("icon_url", a.iconUrl()))
        .append(el("method", a.method()));
    if (!a.formName().isEmpty())
      sb.append("<form_id><form name=\"").append(x(a.formName())).append("\" value=\"").append(x(a.formValue())).append("\"/></form_id>");
    sb.append(el("category", a.category()));
    if (!list || a.listUrl()) sb.append(el("url", a.url())).append(el("trigger_url", a.triggerUrl()));
    sb.append("</site>\n");
  }

  // ---- formats ----

  static Reply json(String body) { return new Reply(200, "application/json", body); }
  static Reply xml(String root, String inner) {
    return new Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n" + inner + "</" + root + ">\n");
  }
  static Reply html(String title, String body) {
    return new Reply(200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + h(title) + "</title></head>\n<body>\n"
        + body + "\n</body></html>\n");
  }

  /** An XML element, or nothing when the value is empty (the app calls getFirstChild() on it). */
  static String el(String name, String value) {
    return value == null || value.isEmpty() ? "" : "<" + name + ">" + x(value) + "</" + name + ">";
  }
  static String x(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  static String h(String s) { return x(s).replace("'", "&#39;"); }
  static String jsonStr(String s) {
    StringBuilder sb = new StringBuilder("\"");
    for (char c : s.toCharArray())
      sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
    return sb.append('"').toString();
  }
  /** A JavaScript string literal; anything but plain characters becomes \\uXXXX (safe in CDATA and HTML). */
  static String js(String s) {
    StringBuilder sb = new StringBuilder("\"");
    for (char c : s.toCharArray())
      sb.append(Character.isLetterOrDigit(c) && c < 0x80 || " _-.,:/@#".indexOf(c) >= 0 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
    return sb.append('"').toString();
  }

  static String jwt(String payload) throws Exception {
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
        + "." + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(JWT_SECRET, "HmacSHA256"));
    return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.US_ASCII)));
  }

  static Map<String, String> params(String raw) {
    Map<String, String> out = new HashMap<>();
    if (raw != null) for (String pair : raw.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      out.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return out;
  }

  static int number(String s, int fallback) {
    try { return s == null ? fallback : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
  }
}
