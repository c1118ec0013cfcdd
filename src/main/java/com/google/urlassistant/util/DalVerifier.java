/*
 * Asks the Digital Asset Links check API whether a site links to an app's package and certificate
 * fingerprint, and turns the JSON answer into an ErrorMessage. validateAssetLinksFile opens the
 * request through the IDE's HTTP configuration, reads the whole body, then picks a code: "linked"
 * true gives SUCCESS, a missing errorCode array gives ERROR_CODE_NOT_ASSOCIATED, and otherwise the
 * first listed code is matched by name. Each result carries the site's assetlinks.json URL so the
 * bundle message can show it.
 */
package com.google.urlassistant.util;

import com.intellij.util.net.HttpConfigurable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DalVerifier {

  /**
   * Codes returned by the Digital Asset Link API
   */
  public enum ErrorCode {
    /**
     * Constant names must equal the strings the API puts in errorCode, because they are looked up
     * with valueOf; an unmatched name ends as ERROR_CODE_SERVER_ERROR.
     */
    SUCCESS("dal.verify.success"),
    ERROR_CODE_NOT_ASSOCIATED("dal.verify.error.not.associated"),
    ERROR_CODE_UNSPECIFIED("dal.verify.error.invalid.query"),
    ERROR_CODE_INVALID_QUERY("dal.verify.error.invalid.query"),
    ERROR_CODE_FETCH_ERROR("dal.verify.error.fetch.error"),
    ERROR_CODE_FAILED_SSL_VALIDATION("dal.verify.error.failed.ssl.validation"),
    ERROR_CODE_REDIRECT("dal.verify.error.fetch.error"),
    ERROR_CODE_TOO_LARGE("dal.verify.error.too.large"),
    ERROR_CODE_MALFORMED_HTTP_RESPONSE("dal.verify.error.malformed.http.response"),
    ERROR_CODE_WRONG_CONTENT_TYPE("dal.verify.error.wrong.content.type"),
    ERROR_CODE_MALFORMED_CONTENT("dal.verify.error.malformed.content"),
    ERROR_CODE_SECURE_ASSET_INCLUDES_INSECURE("dal.verify.error.secure.include.insecure"),
    ERROR_CODE_NETWORK_ERROR("dal.verify.error.network.error"),
    ERROR_CODE_SERVER_ERROR("dal.verify.error.invalid.query");

    private String myMessageKey;

    ErrorCode(@NotNull String messageKey) {
      this.myMessageKey = messageKey;
    }

    @NotNull
    public String getMessageKey() {
      return myMessageKey;
    }
  }

  /**
   * Error code and the digital asset link file URL.
   */
  public static final class ErrorMessage {

    private ErrorCode myErrorCode;
    private String myJsonFileUrl;

    public ErrorMessage(@NotNull ErrorCode code) {
      myErrorCode = code;
    }

    @NotNull
    public ErrorMessage setJsonFileUrl(@NotNull String url) {
      myJsonFileUrl = url;
      return this;
    }

    @NotNull
    public ErrorCode getErrorCode() {
      return myErrorCode;
    }

    @NotNull
    public String toMessage() {
      // The JSON file URL is the message argument; it is null if setJsonFileUrl was never called.
      return UrlAssistantBundle.message(myErrorCode.getMessageKey(), myJsonFileUrl);
    }
  }

  private HttpConfigurable myHttpConfigurable = HttpConfigurable.getInstance();


  /**
   * Validates the digital asset link file on <code>site</code> contains the
   * <code>fingerPrint</code> for <code>packageId</code>.
   *
   * @param packageId   package name of the app.
   * @param site        the domain of the app.
   * @param fingerPrint finger print of the app.
   * @param isSmartLock whether to check the smart lock relation instead of app links.
   * @return the result of verification.
   */
  @NotNull
  public ErrorMessage validateAssetLinksFile(@NotNull String packageId, @NotNull String site,
                                             @NotNull String fingerPrint, boolean isSmartLock) {
    // isSmartLock picks the relation: true checks common.get_login_creds, false checks
    // common.handle_all_urls.
    String testAssetStatementsAPI =
        "https://digitalassetlinks.googleapis.com/v1/assetlinks:check?source.web.site="
            + site + "&relation=delegate_permission/" + (isSmartLock ? "common.get_login_creds"
            : "common.handle_all_urls") + "&target.android_app.package_name=" + packageId
            + "&target.android_app.certificate.sha256_fingerprint=" + fingerPrint;
    String jsonFileUrl = DalUtils.getDalJsonFileUrl(site);

    InputStream in;
    try {
      URLConnection connection = myHttpConfigurable.openConnection(testAssetStatementsAPI);
      //Send the request.
      connection.connect();
      in = connection.getInputStream();
    } catch (IOException e) {
      // A failure to connect or to open the stream is reported as a network error, separate from a
      // bad response.
      return new ErrorMessage(ErrorCode.ERROR_CODE_NETWORK_ERROR).setJsonFileUrl(jsonFileUrl);
    }

    // Lines are joined without separators, which JSON parsing tolerates; try-with-resources closes
    // the stream on every path.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
      String inputLine;
      StringBuilder responseContent = new StringBuilder();
      while ((inputLine = reader.readLine()) != null) {
        responseContent.append(inputLine);
      }

      JSONObject jsonObject = new JSONObject(responseContent.toString());
      // A missing "linked" field counts as false.
      if (jsonObject.optBoolean("linked", false)) {
        return new ErrorMessage(ErrorCode.SUCCESS).setJsonFileUrl(jsonFileUrl);
      }
      JSONArray errorCodeList = jsonObject.optJSONArray("errorCode");
      if (errorCodeList == null) {
        return new ErrorMessage(ErrorCode.ERROR_CODE_NOT_ASSOCIATED).setJsonFileUrl(jsonFileUrl);
      }
      // Only the first code is used; an empty array yields "", which makes valueOf throw and falls
      // to the server error below.
      String errorCode = errorCodeList.optString(0);
      return new ErrorMessage(ErrorCode.valueOf(errorCode)).setJsonFileUrl(jsonFileUrl);
    } catch (JSONException | IOException | IllegalArgumentException e) {
      // Covers a malformed body, a read failure and an error code name with no matching constant.
      return new ErrorMessage(ErrorCode.ERROR_CODE_SERVER_ERROR).setJsonFileUrl(jsonFileUrl);
    }
  }
}
