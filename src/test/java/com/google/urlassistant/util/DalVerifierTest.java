/*
 * Each test starts an AssetLinksCheckServer on its fixed default port, plus a loopback HTTP site
 * on a free port. The site serves myAssetLinks at /.well-known/assetlinks.json. DalVerifier is
 * asked about that site and the error code it returns is checked. The handler reads myAssetLinks
 * at each request, so a test can change the file between verifications.
 */
package com.google.urlassistant.util;

import com.google.digitalassetlinks.AssetLinksCheckServer;
import com.google.urlassistant.util.DalVerifier.ErrorCode;
import com.google.urlassistant.util.DalVerifier.ErrorMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * D7: DalVerifier asks the Digital Asset Links API stand-in, which fetches assetlinks.json from a
 * site served here on localhost.
 */
public class DalVerifierTest {
  private static final String PACKAGE = "com.example.recipes";
  private static final String FINGERPRINT = "14:6D:E9:83:C5:73:06:50:D8:EE:B9:95:2F:34:FC:64:16:A0:83:42:E6:1D:"
                                            + "BE:A8:8A:04:96:B2:3F:CF:44:E5";

  private AssetLinksCheckServer myApi;
  private HttpServer mySite;
  private String myAssetLinks;

  @Before
  public void setUp() throws Exception {
    // If the javax.net.ssl.trustStore property is set, the server uses that same file as its
    // keystore; otherwise it uses target/dal-api.p12.
    Path keystore = Path.of(System.getProperty("javax.net.ssl.trustStore", "target/dal-api.p12"));
    myApi = AssetLinksCheckServer.start(AssetLinksCheckServer.DEFAULT_PORT, keystore, "changeit".toCharArray());
    // Port 0 takes any free port; a backlog of 0 uses the system default.
    mySite = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    mySite.createContext("/.well-known/assetlinks.json", exchange -> {
      byte[] body = myAssetLinks.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    mySite.start();
  }

  @After
  public void tearDown() {
    // Both servers are stopped, so the next test can bind the API's fixed port again.
    myApi.stop();
    mySite.stop(0);
  }

  private ErrorMessage verify(String site) {
    return new DalVerifier().validateAssetLinksFile(PACKAGE, site, FINGERPRINT, false);
  }

  private String site() {
    // The site is plain http on the port the server picked.
    return "http://localhost:" + mySite.getAddress().getPort();
  }

  /**
   * A single handle_all_urls statement for packageName and the test fingerprint.
   */
  private static String statement(String packageName) {
    return "[{\"relation\": [\"delegate_permission/common.handle_all_urls\"], \"target\": {\"namespace\": "
           + "\"android_app\", \"package_name\": \"" + packageName + "\", \"sha256_cert_fingerprints\": [\""
           + FINGERPRINT + "\"]}}]";
  }

  @Test
  public void siteFileDecidesLinkedOrNotAssociated() {
    myAssetLinks = statement(PACKAGE);
    ErrorMessage linked = verify(site());
    assertEquals(ErrorCode.SUCCESS, linked.getErrorCode());
    assertEquals(UrlAssistantBundle.message("dal.verify.success", DalUtils.getDalJsonFileUrl(site())),
                 linked.toMessage());

    // The same fingerprint with another package must not count as associated.
    myAssetLinks = statement("com.example.other");
    assertEquals(ErrorCode.ERROR_CODE_NOT_ASSOCIATED, verify(site()).getErrorCode());
  }

  @Test
  public void unreachableSiteOrApiGivesTheirErrors() throws Exception {
    int closedPort;
    // Binding port 0 and then closing the socket leaves a port with nothing listening, so fetching
    // from it fails.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    assertEquals(ErrorCode.ERROR_CODE_FETCH_ERROR, verify("http://localhost:" + closedPort).getErrorCode());

    // With the API stopped, the error is a network error even though the site serves a matching
    // file.
    myApi.stop();
    myAssetLinks = statement(PACKAGE);
    assertEquals(ErrorCode.ERROR_CODE_NETWORK_ERROR, verify(site()).getErrorCode());
  }
}
