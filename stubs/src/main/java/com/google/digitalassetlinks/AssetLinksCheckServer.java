package com.google.digitalassetlinks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Digital Asset Links check API (GET /v1/assetlinks:check), served over HTTPS on
 * 127.0.0.1. It fetches the site's /.well-known/assetlinks.json and checks it for the asked relation
 * and android_app target, answering as the API does: linked, not linked, or an error code.
 */
public class AssetLinksCheckServer {
  public static final int DEFAULT_PORT = 443;

  private final HttpsServer myServer;

  private AssetLinksCheckServer(HttpsServer server) {
    myServer = server;
  }

  public static AssetLinksCheckServer start(int port, Path keystore, char[] password)
    throws IOException, GeneralSecurityException {
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(KeyStore.getInstance(keystore.toFile(), password), password);
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(keyManagers.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
    server.createContext("/v1/assetlinks:check", AssetLinksCheckServer::handle);
    server.start();
    return new AssetLinksCheckServer(server);
  }

  public void stop() {
    myServer.stop(0);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<>();
    String rawQuery = exchange.getRequestURI().getRawQuery();
    // Values are taken from the raw query without percent-decoding, unlike the real API, so an
    // encoded site address stays encoded.
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        query.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
    byte[] body = check(query).toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static JSONObject check(Map<String, String> query) {
    // The answer holds only linked and, on failure, errorCode; the real API also returns fields
    // such as maxAge and debugString.
    JSONObject result = new JSONObject().put("linked", false);
    String text;
    try {
      HttpURLConnection connection =
        (HttpURLConnection)new URL(query.get("source.web.site") + "/.well-known/assetlinks.json").openConnection();
      connection.setInstanceFollowRedirects(false);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return result.put("errorCode", new JSONArray().put("ERROR_CODE_FETCH_ERROR"));
      }
      try (InputStream in = connection.getInputStream()) {
        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (IOException | ClassCastException e) {
      return result.put("errorCode", new JSONArray().put("ERROR_CODE_FETCH_ERROR"));
    }
    try {
      JSONArray statements = new JSONArray(text);
      for (int i = 0; i < statements.length(); i++) {
        if (matches(statements.getJSONObject(i), query)) {
          return result.put("linked", true);
        }
      }
    } catch (JSONException e) {
      return result.put("errorCode", new JSONArray().put("ERROR_CODE_MALFORMED_CONTENT"));
    }
    return result;
  }

  /**
   * Only android_app targets are checked here; statements that point elsewhere through include are
   * not followed, as the real API follows them.
   */
  private static boolean matches(JSONObject statement, Map<String, String> query) {
    JSONArray relations = statement.optJSONArray("relation");
    JSONObject target = statement.optJSONObject("target");
    if (relations == null || target == null || !relations.toList().contains(query.get("relation"))
        || !"android_app".equals(target.optString("namespace"))
        || !target.optString("package_name").equals(query.get("target.android_app.package_name"))) {
      return false;
    }
    String fingerprint = query.get("target.android_app.certificate.sha256_fingerprint");
    JSONArray fingerprints = target.optJSONArray("sha256_cert_fingerprints");
    for (int i = 0; fingerprints != null && i < fingerprints.length(); i++) {
      if (fingerprints.optString(i).equalsIgnoreCase(fingerprint)) {
        return true;
      }
    }
    return false;
  }

  /** Runs the stand-in by hand: arguments are the keystore path and, optionally, the port. */
  public static void main(String[] args) throws Exception {
    int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
    start(port, Path.of(args[0]), "changeit".toCharArray());
    System.out.println("Digital Asset Links API stand-in on https://127.0.0.1:" + port + "/v1/assetlinks:check");
  }
}
