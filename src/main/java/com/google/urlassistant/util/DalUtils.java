package com.google.urlassistant.util;

import com.android.builder.model.AndroidProject;
import com.android.builder.model.SigningConfig;
import com.android.ide.common.res2.ResourceItem;
import com.android.resources.ResourceType;
import com.android.tools.idea.editors.strings.StringsWriteUtils;
import com.android.tools.idea.gradle.project.model.AndroidModuleModel;
import com.android.tools.idea.instantapp.InstantApps;
import com.android.tools.idea.model.AndroidModel;
import com.android.tools.idea.res.AppResourceRepository;
import com.google.urlassistant.FullUrl;
import com.intellij.configurationStore.StorageUtilKt;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

import org.jetbrains.android.dom.manifest.Activity;
import org.jetbrains.android.dom.manifest.Application;
import org.jetbrains.android.dom.manifest.IntentFilter;
import org.jetbrains.android.dom.manifest.Manifest;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Some util functions for digital asset links.
 */
public class DalUtils {
  private static final String ASSET_STATEMENTS = "asset_statements";
  private static final String STRING_ASSET_STATEMENTS = "@string/" + ASSET_STATEMENTS;
  private static final String RESOURCE = "resource";
  private static final String AUTO_VERIFY = "autoVerify";
  /**
   * Template for the handle_all_urls statement. %1$s is the package name and %2$s is the SHA-256
   * certificate fingerprint. It has no surrounding brackets, so getDalFileText adds them.
   */
  private static final String DAL_HANDLE_URL_STATEMENT = "{\n  \"relation\": [\"delegate_permission/common.handle_all_urls\"],\n  \"target\": {\n    \"namespace\": \"android_app\",\n    \"package_name\": \"%1$s\",\n    \"sha256_cert_fingerprints\":\n    [\"%2$s\"]\n  }\n}";
  /**
   * Starts with a comma so it can be appended directly after the handle statement inside the same
   * JSON array. %1$s is the site, %2$s the package name and %3$s the fingerprint.
   */
  private static final String DAL_SMART_LOCK_STATEMENT = ",\n{\n  \"relation\": [\"delegate_permission/common.get_login_creds\"],\n  \"target\": {\n    \"namespace\": \"web\",\n    \"site\": \"%1$s\"\n  }\n},\n{\n  \"relation\": [\"delegate_permission/common.get_login_creds\"],\n  \"target\": {\n    \"namespace\": \"android_app\",\n    \"package_name\": \"%2$s\",\n    \"sha256_cert_fingerprints\":\n    [\"%3$s\"]\n  }\n}";
  /**
   * Unlike the other templates, this one already includes its array brackets and is used on its
   * own.
   */
  private static final String DAL_STRING_RES = "[{\n  \"relation\": [\"delegate_permission/common.handle_all_urls\"],\n  \"target\": {\n    \"namespace\": \"web\",\n    \"site\": \"%1$s\"\n  }\n}]";

  private static Logger getLog() {
    return Logger.getInstance(DalUtils.class);
  }

  /**
   * Combo box model that lists signing configs by name. The selection is stored as an index into
   * the list, not as the item.
   */
  public static class SigningConfigComboBoxModel implements ComboBoxModel<String> {

    private List<SigningConfig> configList;
    /**
     * The first config is selected by default. With an empty list, the getters below return null
     * instead of failing.
     */
    private int selectedIndex = 0;

    public SigningConfigComboBoxModel(@NotNull List<SigningConfig> configList) {
      this.configList = configList;
    }

    @Nullable
    public SigningConfig getSelectedSigningConfig() {
      // An out-of-range index, for example on an empty list, yields null rather than an exception.
      try {
        return configList.get(selectedIndex);
      } catch (Exception e) {
        return null;
      }
    }

    @Override
    public void setSelectedItem(Object anItem) {
      // Matches on config name. If no name equals anItem, including when it is null, the previous
      // selection stays.
      for (int i = 0; i < configList.size(); i++) {
        if (configList.get(i).getName().equals(anItem)) {
          selectedIndex = i;
          break;
        }
      }
    }

    @Override
    public Object getSelectedItem() {
      try {
        return configList.get(selectedIndex).getName();
      } catch (Exception e) {
        return null;
      }
    }

    @Override
    public int getSize() {
      return configList != null ? configList.size() : 0;
    }

    @Override
    public String getElementAt(int index) {
      try {
        return configList.get(index).getName();
      } catch (Exception e) {
        return null;
      }
    }

    @Override
    public void addListDataListener(ListDataListener l) {

    }

    @Override
    public void removeListDataListener(ListDataListener l) {

    }
  }

  /**
   * Generates a {@link FullUrl} object based on the given url.  If it is missing an https scheme
   * the url is updated to reflect the https scheme.
   *
   * @param inputUrl the input url
   * @return the url with the full path and https scheme.
   * @throws MalformedURLException in the event that the url is malformed.
   */
  @NotNull
  public static FullUrl getFullUrlWithHttps(@NotNull String inputUrl) throws MalformedURLException {
    FullUrl fullUrl = new FullUrl(inputUrl.contains("://") ? inputUrl : "https://" + inputUrl);
    // https is always used as the scheme.
    fullUrl.setScheme("https");
    return fullUrl;
  }

  /**
   * Generates the statements for the digital asset links file.
   *
   * @param packageId            the packageID of the app.
   * @param fingerprint          the key store fingerprint of the app.
   * @param signInUrl            a url that the user can sign in on the webpage.
   * @return the statements to include in the digital asset links file.
   */
  @NotNull
  public static String getDalFileText(@NotNull String packageId, @NotNull String fingerprint,
                                      @Nullable String signInUrl) {
    String handleStatement = String.format(DAL_HANDLE_URL_STATEMENT, packageId, fingerprint);
    // With a sign-in url, two get_login_creds statements are appended: one for the web site and
    // one for the app.
    if (signInUrl != null) {
      handleStatement += String
          .format(DAL_SMART_LOCK_STATEMENT, signInUrl, packageId, fingerprint);
    }
    // Neither template contains the array brackets, so they are added once here around all
    // statements.
    return "[" + handleStatement + "]";
  }

  /**
   * @param site the domain of the app.
   * @return the string to include in the string resource value in the {@link #ASSET_STATEMENTS}.
   */
  @NotNull
  public static String getDalStringResText(@NotNull String site) {
    return String.format(DAL_STRING_RES, site);
  }

  /**
   * Writes dalText into the asset_statements string resource and returns the file that holds it.
   * Returns null if it cannot.
   */
  @Nullable
  public static VirtualFile addDalStringResource(@NotNull AndroidFacet facet,
      @NotNull String dalText) {
    try {
      Project project = facet.getModule().getProject();
      // In an instant app project, the resource goes to the base feature's facet instead of the
      // given one.
      Module baseFeature = InstantApps.findBaseFeature(project);
      if (baseFeature != null) {
        facet = AndroidFacet.getInstance(baseFeature);
      }
      ResourceItem stringResource = null;

      List<ResourceItem> resourceItemList = AppResourceRepository.getOrCreateInstance(facet)
          .getResourceItem(ResourceType.STRING, ASSET_STATEMENTS);
      if (resourceItemList != null && !resourceItemList.isEmpty()) {
        // Every existing definition gets the same text so they stay identical. The first one
        // decides which file is returned.
        for (ResourceItem resourceItem : resourceItemList) {
          StringsWriteUtils.setItemText(project, resourceItem, dalText);
        }
        stringResource = resourceItemList.get(0);
      } else {
        stringResource = StringsWriteUtils
            .createItem(facet, facet.getPrimaryResourceDir(), null, ASSET_STATEMENTS, dalText,
                false);
      }
      if (stringResource == null) {
        return null;
      }
      // Converts the resource's file path into a virtual file, creating it if needed.
      return StorageUtilKt.getOrCreateVirtualFile(null, stringResource.getFile().toPath());
    } catch (Exception e) {
      // Any exception along the way is logged and turns into a null result.
      getLog().warn("Couldn't find string res file when adding asset statements", e);
      return null;
    }
  }

  /**
   * Loads all the signing configs from a given android module into a input list.  It
   * then reads out the package name of the application.  If the module is not an android
   * module or there are no signing configs in the module the method returns an empty string and
   * the list remains empty.
   *
   * @param module       the AndroidModule to load the signing configs from.
   * @param configList   the object to return the signing configs in.
   * @return The package name of the application.
   */
  @NotNull
  public static String loadSigningConfigsFromGradle(@NotNull Module module,
                                                    @NotNull List<SigningConfig> configList) {
    // The caller's list is always cleared first, so it never keeps configs from an earlier call.
    configList.clear();
    String appId = "";
    AndroidModuleModel androidModuleModel = AndroidModuleModel.get(module);
    // For a module without a Gradle Android model, the list stays empty and the id is "".
    if (androidModuleModel == null) {
      return appId;
    }
    AndroidProject androidProject = androidModuleModel.getAndroidProject();
    Collection<SigningConfig> signingConfigs = androidProject.getSigningConfigs();
    configList.addAll(signingConfigs);

    // Configs come from the Gradle model, but the id comes from the facet's model. If either the
    // facet or its model is missing, the id stays "".
    AndroidFacet androidFacet = AndroidFacet.getInstance(module);
    if (androidFacet != null) {
      AndroidModel androidModel = androidFacet.getAndroidModel();
      if (androidModel != null) {
        appId = androidModel.getApplicationId();
      }
    }
    return appId;
  }

  /**
   * Adds the asset statements meta-data to the application tag of the manifest of
   * <code>facet</code>, or of every facet of the project when it has a base feature.
   *
   * @param facet the facet whose manifest is updated.
   * @return List of {@link AndroidFacet}, if meta data is successfully added to
   * the application tag in the given {@code facet} or all base features.
   */
  @NotNull
  public static List<AndroidFacet> addMetaDataToAndroidManifest(@NotNull AndroidFacet facet) {
    List<AndroidFacet> result = new ArrayList<>();
    Project project = facet.getModule().getProject();
    Module baseFeature = InstantApps.findBaseFeature(project);
    // Without a base feature, only the given facet is updated. Otherwise every facet from
    // UrlAssistUtils.getFacets is updated.
    List<AndroidFacet> androidFacets =
        baseFeature == null ? new ArrayList<>(Arrays.asList(facet))
            : UrlAssistUtils.getFacets(project);

    // Only facets whose main source provider has a manifest file are kept. Collectors.toMap
    // rejects duplicate keys and null values, so each facet must appear once with a non-null
    // manifest.
    Map<AndroidFacet, Manifest> manifests =
        androidFacets.stream()
            .filter(androidFacet -> androidFacet.getMainIdeaSourceProvider()
                                        .getManifestFile() != null)
            .collect(Collectors.toMap(androidFacet -> androidFacet,
                androidFacet -> androidFacet.getManifest()));
    // Keeps the original facet order while dropping those left out of the map.
    androidFacets = androidFacets.stream()
                        .filter(manifests::containsKey)
                        .collect(Collectors.toList());
    for (AndroidFacet androidFacet : androidFacets) {
      XmlTag manifestTag = manifests.get(androidFacet).getXmlTag();
      List<XmlTag> applicationTags = ManifestUtils.searchXmlTagsByName(manifestTag,
          "application");
      // Only the first application tag is changed. A facet is reported only if its meta-data was
      // actually written.
      if (applicationTags.size() > 0 && setAttributeOnTag(applicationTags.get(0))) {
        result.add(androidFacet);
      }
    }
    return result;
  }

  /**
   * @param applicationTag application xml tag.
   * @return Success/Failure after the execution.
   */
  private static boolean setAttributeOnTag(@NotNull XmlTag applicationTag) {
    // Ensures there is one asset_statements meta-data entry pointing at the string resource. An
    // existing entry is reused, not duplicated.
    List<XmlTag> metaDatas = ManifestUtils.searchXmlTagsByName(applicationTag, "meta-data");

    XmlTag assetStatementsTag;
    try {
      assetStatementsTag = null;
      for (XmlTag metaData : metaDatas) {
        if ("meta-data".equals(metaData.getName()) &&
            ASSET_STATEMENTS.equals(metaData
                .getAttributeValue("name", "http://schemas.android.com/apk/res/android"))) {
          assetStatementsTag = metaData;
          break;
        }
      }

      if (assetStatementsTag == null) {
        // Uses whatever prefix the manifest binds to the Android namespace, for example
        // "android:name".
        String prefix =
            applicationTag.getPrefixByNamespace("http://schemas.android.com/apk/res/android");
        assetStatementsTag = applicationTag
            .createChildTag("meta-data", null, null, false);
        if (assetStatementsTag == null) {
          return false;
        }
        assetStatementsTag.setAttribute(prefix + ":" + "name",
            "http://schemas.android.com/apk/res/android", ASSET_STATEMENTS);
        assetStatementsTag.setAttribute(prefix + ":" + RESOURCE,
            "http://schemas.android.com/apk/res/android", STRING_ASSET_STATEMENTS);
        // The tag is built detached and attached only after both attributes are set.
        applicationTag.addSubTag(assetStatementsTag, true);
      } else {
        // An existing entry only has its resource attribute rewritten, since its name already
        // matches.
        assetStatementsTag.setAttribute(RESOURCE, "http://schemas.android.com/apk/res/android",
            STRING_ASSET_STATEMENTS);
      }
      return true;
    } catch (IncorrectOperationException e) {
      return false;
    }
  }

  /**
   * Sets autoVerify on the first intent filter of the manifest that is a valid app link.
   *
   * @param facet the facet whose manifest is updated.
   * @return whether autoVerify was set on an app link intent filter.
   */
  public static boolean addAutoVerifyToAppLinks(@NotNull AndroidFacet facet) {
    Manifest manifest = facet.getManifest();
    if (manifest == null) {
      return false;
    }
    Application application = manifest.getApplication();
    if (application == null) {
      return false;
    }
    List<Activity> activities = application.getActivities();
    // Stops at the first valid app link filter across all activities, and later filters are left
    // unchanged. False means no filter qualified.
    for (Activity activity : activities) {
      List<IntentFilter> filters = activity.getIntentFilters();
      for (IntentFilter filter : filters) {
        if (ManifestUtils.isValidAppLink(filter.getXmlTag())) {
          filter.getXmlTag()
              .setAttribute(AUTO_VERIFY, "http://schemas.android.com/apk/res/android", "true");
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the url of the digital asset links json file.
   *
   * @param site the domain of the app.
   * @return the url of the digital asset links json file.
   */
  @NotNull
  public static String getDalJsonFileUrl(@NotNull String site) {
    return site + "/.well-known/assetlinks.json";
  }

}
