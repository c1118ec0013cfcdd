/*
 * Each test works on a fresh copy of the sample project. Helpers that change PSI are run through
 * inWriteCommand, and their effects are read back from disk. The tests check how URLs are forced
 * to https and how statement JSON is built. They also check string resources written to the base
 * feature, loading signing configs, adding meta-data and setting autoVerify.
 */
package com.google.urlassistant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.builder.model.SigningConfig;
import com.android.tools.idea.gradle.project.model.AndroidModuleModel;
import com.google.urlassistant.ui.UrlAssistantWindowTest;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.android.facet.AndroidFacet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Digital Asset Links helpers, called within a write command as their callers call them, on a
 * copy of stubs/sample-project.
 */
public class DalUtilsTest {
  @Rule
  public TemporaryFolder myTemp = new TemporaryFolder();
  private Path myDir;
  private Project myProject;

  @Before
  public void setUp() throws Exception {
    myDir = UrlAssistantWindowTest.copySampleProject(myTemp);
    myProject = new Project(myDir);
  }

  private Module module(String name) {
    // Finds a module by name; get throws if no module has that name.
    return myProject.getModules().stream().filter(module -> module.getName().equals(name)).findFirst().get();
  }

  /**
   * Returns the Supplier's value by running it inside a WriteCommandAction. The list carries the
   * result out of the anonymous class, and get(0) relies on execute having run the body before it
   * returns.
   */
  private <T> T inWriteCommand(Supplier<T> call) {
    List<T> result = new ArrayList<>();
    new WriteCommandAction<PsiClass>(myProject) {
      @Override
      protected void run(Result<PsiClass> r) {
        result.add(call.get());
      }
    }.execute();
    return result.get(0);
  }

  private String read(String path) throws Exception {
    return Files.readString(myDir.resolve(path));
  }

  @Test
  public void forcesHttpsOnTheSite() throws Exception {
    // A site without a scheme gets https.
    assertEquals("https://www.example.com", DalUtils.getFullUrlWithHttps("www.example.com").toString());
    // http is replaced by https, the port is kept and the path /a is dropped.
    assertEquals("https://www.example.com:8080", DalUtils.getFullUrlWithHttps("http://www.example.com:8080/a").toString());
  }

  @Test
  public void writesTheStatementTexts() {
    String handle = "{\n  \"relation\": [\"delegate_permission/common.handle_all_urls\"],\n  \"target\": {\n    \"namespace\": \"android_app\",\n"
                    + "    \"package_name\": \"com.example\",\n    \"sha256_cert_fingerprints\":\n    [\"AB:CD\"]\n  }\n}";
    // With no login site, only the handle_all_urls statement for the app is written, wrapped in a
    // JSON array.
    assertEquals("[" + handle + "]", DalUtils.getDalFileText("com.example", "AB:CD", null));
    // A login site appends two get_login_creds statements, one for the web site and one for the
    // app, each separated by ",\n".
    assertEquals("[" + handle + ",\n{\n  \"relation\": [\"delegate_permission/common.get_login_creds\"],\n  \"target\": {\n"
                 + "    \"namespace\": \"web\",\n    \"site\": \"https://example.com/login\"\n  }\n},\n{\n"
                 + "  \"relation\": [\"delegate_permission/common.get_login_creds\"],\n  \"target\": {\n    \"namespace\": \"android_app\",\n"
                 + "    \"package_name\": \"com.example\",\n    \"sha256_cert_fingerprints\":\n    [\"AB:CD\"]\n  }\n}]",
                 DalUtils.getDalFileText("com.example", "AB:CD", "https://example.com/login"));
    assertEquals("[{\n  \"relation\": [\"delegate_permission/common.handle_all_urls\"],\n  \"target\": {\n    \"namespace\": \"web\",\n"
                 + "    \"site\": \"https://example.com\"\n  }\n}]", DalUtils.getDalStringResText("https://example.com"));
    // The file's URL is the site followed by /.well-known/assetlinks.json.
    assertEquals("https://example.com/.well-known/assetlinks.json", DalUtils.getDalJsonFileUrl("https://example.com"));
  }

  @Test
  public void createsThenRewritesTheAssetStatementsOfTheBaseFeature() throws Exception {
    AndroidFacet app = AndroidFacet.getInstance(module("app"));
    // The app facet is passed, but the string lands in feature's values/strings.xml because
    // feature is the base feature; app's strings.xml stays untouched.
    VirtualFile created = inWriteCommand(() -> DalUtils.addDalStringResource(app, "[\"one\"]"));
    String path = "feature/src/main/res/values/strings.xml";
    assertEquals(myDir.resolve(path).toString(), created.getPath());
    // The JSON quotes are stored backslash-escaped, as Android string resources need.
    assertTrue(read(path).contains("<string name=\"asset_statements\"\n        translatable=\"false\">[\\\"one\\\"]</string>"));

    // A second call rewrites the same tag in the same file instead of adding another
    // asset_statements string.
    VirtualFile updated = inWriteCommand(() -> DalUtils.addDalStringResource(app, "[\"two\"]"));
    assertEquals(created, updated);
    assertEquals(1, read(path).split("asset_statements").length - 1);
    assertTrue(read(path).contains(">[\\\"two\\\"]</string>"));
    assertFalse(read("app/src/main/res/values/strings.xml").contains("asset_statements"));
  }

  @Test
  public void loadsTheSigningConfigsAndApplicationId() throws Exception {
    // The app's Gradle model is given a debug config and a release config.
    AndroidModuleModel.get(module("app")).getAndroidProject().getSigningConfigs().add(new SigningConfig("debug"));
    AndroidModuleModel.get(module("app")).getAndroidProject().getSigningConfigs().add(new SigningConfig("release"));
    // The list starts with a stale entry to show that loading replaces its contents: the model
    // below sees exactly 2 configs.
    List<SigningConfig> configs = new ArrayList<>(List.of(new SigningConfig("stale")));
    // The returned application id is the app manifest's package.
    assertEquals("com.example.recipes", DalUtils.loadSigningConfigsFromGradle(module("app"), configs));
    DalUtils.SigningConfigComboBoxModel model = new DalUtils.SigningConfigComboBoxModel(configs);
    assertEquals(2, model.getSize());
    model.setSelectedItem("release");
    assertEquals("release", model.getSelectedSigningConfig().getName());
    // Selecting an unknown name keeps the previous selection, release.
    model.setSelectedItem("missing");
    assertEquals("release", model.getSelectedItem());

    Files.delete(myDir.resolve("feature/build.gradle"));
    // Without build.gradle the module has no Gradle model. The id comes back empty, the list is
    // cleared, and a combo model over it selects nothing.
    assertEquals("", DalUtils.loadSigningConfigsFromGradle(module("feature"), configs));
    assertTrue(configs.isEmpty());
    assertEquals(null, new DalUtils.SigningConfigComboBoxModel(configs).getSelectedItem());
  }

  @Test
  public void addsTheMetaDataOnceToEveryManifest() throws Exception {
    AndroidFacet app = AndroidFacet.getInstance(module("app"));
    // Both calls return the 2 manifests, app and feature, yet each ends up with exactly one
    // meta-data tag, so the second call adds nothing.
    assertEquals(2, inWriteCommand(() -> DalUtils.addMetaDataToAndroidManifest(app)).size());
    assertEquals(2, inWriteCommand(() -> DalUtils.addMetaDataToAndroidManifest(app)).size());
    for (String manifest : List.of("app/src/main/AndroidManifest.xml", "feature/src/main/AndroidManifest.xml")) {
      String text = read(manifest);
      assertEquals(1, text.split("<meta-data").length - 1);
      assertTrue(text.contains("<application"));
      assertTrue(text.contains("<meta-data android:name=\"asset_statements\"\n"
                               + "            android:resource=\"@string/asset_statements\" />"));
    }
  }

  @Test
  public void setsAutoVerifyOnTheFirstAppLinkFilter() throws Exception {
    // The launcher filter with action MAIN is left alone, and only the first app-link filter, the
    // one with order 1, gets autoVerify.
    assertTrue(inWriteCommand(() -> DalUtils.addAutoVerifyToAppLinks(AndroidFacet.getInstance(module("app")))));
    String manifest = read("app/src/main/AndroidManifest.xml");
    assertTrue(manifest.contains("<intent-filter>\n                <action android:name=\"android.intent.action.MAIN\" />"));
    assertTrue(manifest.contains("<intent-filter android:order=\"1\"\n                android:autoVerify=\"true\">"));
    assertEquals(1, manifest.split("autoVerify").length - 1);
  }
}
