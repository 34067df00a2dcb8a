// Stand-in server for the example hosts the app calls (api.publisher.example, api.tags.example,
// cdn.example, cdn.publisher.example), used by the tests and the start example. Serves stubs/data.
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
  private static final Path DATA = Paths.get("stubs/data");
  private static final String JSON = "application/json; charset=utf-8";
  private static boolean started;

  private StubServer() {}

  /** Starts HTTP on port 80 (article API) and HTTPS on port 443 (files); does nothing if running. */
  public static synchronized void start() {
    if (started) return;
    try {
      String file = System.getProperty("javax.net.ssl.trustStore", "target/stub-certs.p12");
      char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
      Path ks = Paths.get(file);
      if (!Files.exists(ks)) makeCert(ks, new String(pass));
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(file)) {
        store.load(in, pass);
      }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(store, pass);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);

      HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
      HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      http.createContext("/", x -> handle(x, true));
      https.createContext("/", x -> handle(x, false));
      http.setExecutor(Executors.newFixedThreadPool(4, StubServer::daemon));
      https.setExecutor(Executors.newFixedThreadPool(4, StubServer::daemon));
      // The dispatcher threads inherit the daemon flag from the thread that starts the servers.
      Thread t = daemon(() -> {
        http.start();
        https.start();
      });
      t.start();
      t.join();
    } catch (BindException e) {
      // Already started, e.g. from another class loader in this JVM.
    } catch (Exception e) {
      throw new IllegalStateException("stub server failed to start", e);
    }
    started = true;
  }

  private static Thread daemon(Runnable r) {
    Thread t = new Thread(r, "stub-server");
    t.setDaemon(true);
    return t;
  }

  private static void makeCert(Path ks, String pass) throws IOException, InterruptedException {
    if (ks.getParent() != null) Files.createDirectories(ks.getParent());
    Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-storetype", "PKCS12", "-alias", "stub", "-dname", "CN=cdn.example",
            "-ext", "SAN=dns:cdn.example,dns:cdn.publisher.example,dns:localhost",
            "-keystore", ks.toString(), "-storepass", pass, "-keypass", pass)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    if (p.waitFor() != 0) throw new IOException("keytool failed");
  }

  private static void handle(HttpExchange x, boolean api) throws IOException {
    try {
      if (api) {
        api(x);
      } else {
        file(x);
      }
    } catch (Exception e) {
      err(x, 500, "server error");
    } finally {
      x.close();
    }
  }

  /** https://HOST/PATH serves stubs/data/HOST/PATH. */
  private static void file(HttpExchange x) throws IOException {
    String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
    Path base = DATA.resolve(host);
    Path f = base.resolve(x.getRequestURI().getPath().substring(1)).normalize();
    if (!f.startsWith(base) || !Files.isRegularFile(f)) {
      err(x, 404, "not found");
      return;
    }
    String n = f.toString();
    send(x, 200, n.endsWith(".json") ? JSON : n.endsWith(".png") ? "image/png" : "application/octet-stream",
        Files.readAllBytes(f));
  }

  /** The article API, computed from stubs/data/articles.json. */
  private static void api(HttpExchange x) throws Exception {
    JSONObject d = new JSONObject(new String(Files.readAllBytes(DATA.resolve("articles.json")), UTF_8));
    Map<String, String> q = new HashMap<>();
    String raw = x.getRequestURI().getRawQuery();
    for (String kv : raw == null ? new String[0] : raw.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
    }
    int id = num(q.get("id"));
    List<JSONObject> all = new ArrayList<>();
    JSONArray arr = d.getJSONArray("articles");
    for (int i = 0; i < arr.length(); i++) all.add(arr.getJSONObject(i));
    List<JSONObject> rows = new ArrayList<>();
    String path = x.getRequestURI().getPath();
    switch (path) {
      case "/articles/categories":
      case "/articles/tags":
      case "/articles/authors":
        String key = path.substring(10);
        ok(x, new JSONObject().put(key, d.getJSONArray(key)));
        return;
      case "/articles/home":
        rows = all;
        break;
      case "/articles/trending":
        rows = all;
        rows.sort((a, b) -> Integer.compare(b.optInt("reads"), a.optInt("reads")));
        break;
      case "/articles/latest":
        rows = all;
        rows.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        break;
      case "/articles/list":
        int type = num(q.get("type"));
        String kw = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        if (type != 6 && type != 7 && type != 8 && type != 13) {
          err(x, 400, "bad type");
          return;
        }
        for (JSONObject a : all) {
          boolean hit = type == 7 ? a.optInt("category") == id
              : type == 13 ? a.optInt("author") == id
              : type == 8 ? a.optString("title").toLowerCase(Locale.ROOT).contains(kw)
              : has(a.optJSONArray("tags"), id);
          if (hit) rows.add(a);
        }
        break;
      case "/articles/view":
        for (JSONObject a : all) {
          if (a.getInt("id") == id) {
            ok(x, row(a).put("content", a.getString("content")));
            return;
          }
        }
        err(x, 404, "no such article");
        return;
      default:
        err(x, 404, "not found");
        return;
    }
    JSONArray out = new JSONArray();
    for (JSONObject a : rows) out.put(row(a));
    ok(x, new JSONObject().put("articles", out));
  }

  private static JSONObject row(JSONObject a) throws Exception {
    JSONObject r = new JSONObject();
    for (String k : new String[] {"id", "title", "short_desc", "thumbnail_url"}) r.put(k, a.get(k));
    return r;
  }

  private static boolean has(JSONArray a, int id) {
    for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i) == id) return true;
    return false;
  }

  private static int num(String s) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  private static void ok(HttpExchange x, JSONObject o) throws IOException {
    send(x, 200, JSON, o.toString().getBytes(UTF_8));
  }

  private static void err(HttpExchange x, int code, String msg) throws IOException {
    send(x, code, JSON, ("{\"error\":\"" + msg + "\"}").getBytes(UTF_8));
  }

  private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    try (OutputStream o = x.getResponseBody()) {
      o.write(b);
    }
  }
}
