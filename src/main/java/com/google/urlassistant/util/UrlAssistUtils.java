package com.google.urlassistant.util;

import com.google.urlassistant.ActivityData;
import com.google.urlassistant.DeepLinks;
import com.google.urlassistant.FullUrl;
import com.google.urlassistant.Order;
import com.google.urlassistant.PathData;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds, opens and creates what the URL mappings point at.
 */
public class UrlAssistUtils {
  /**
   * @return the activity of the first deep link that url matches, or null when none does.
   * @throws MalformedURLException when url is not scheme://host[:port] with an optional path.
   */
  @Nullable
  public static ActivityData findAssociatedActivity(@NotNull List<DeepLinks.DeepLink> deepLinks, @NotNull String url)
    throws MalformedURLException {
    Matcher matcher = FullUrl.URL_PATTERN.matcher(url.trim());
    if (!matcher.matches()) {
      throw new MalformedURLException("Malformed URL: " + url);
    }
    String host = matcher.group(2);
    String port = matcher.group(3) == null ? "" : matcher.group(3);
    for (DeepLinks.DeepLink deepLink : deepLinks) {
      FullUrl linkUrl = deepLink.getUrl();
      // A host "*.example.com" matches every subdomain of example.com.
      boolean hostMatches = linkUrl.getHost().startsWith("*")
                            ? host.endsWith(linkUrl.getHost().substring(1)) : linkUrl.getHost().equalsIgnoreCase(host);
      if (linkUrl.getScheme().equalsIgnoreCase(matcher.group(1)) && hostMatches &&
          (linkUrl.getPort().isEmpty() || linkUrl.getPort().equals(port)) && deepLink.getPath().matches(matcher.group(4))) {
        return deepLink.getActivityData();
      }
    }
    return null;
  }

  /**
   * Opens the source file of the activity's class, found under the module's src/main/java or
   * src/main/kotlin; a name that starts with '.', or has none, is in the manifest's package.
   */
  public static void openActivityFile(@NotNull Project project, @Nullable ActivityData activityData) {
    XmlFile manifestFile = activityData == null ? null : ManifestUtils.getAndroidManifestPsi(activityData.getModule());
    if (manifestFile == null) {
      return;
    }
    String name = activityData.getActivityName();
    String className = name.startsWith(".") || !name.contains(".")
                       ? manifestFile.getRootTag().getAttributeValue("package") + (name.startsWith(".") ? "" : ".") + name : name;
    Path sourceDir = manifestFile.getVirtualFile().toNioPath().getParent();
    for (String dir : new String[]{"java", "kotlin"}) {
      for (String extension : new String[]{".java", ".kt"}) {
        Path file = sourceDir.resolve(dir).resolve(className.replace('.', '/') + extension);
        if (Files.isRegularFile(file)) {
          openVirtualFile(project, new VirtualFile(file));
          return;
        }
      }
    }
  }

  public static void openVirtualFile(@NotNull Project project, @NotNull VirtualFile file) {
    FileEditorManager.getInstance(project).openFile(file, true);
  }

  /**
   * Appends to the activity an intent filter for the URL and path: action VIEW, categories DEFAULT
   * and BROWSABLE, one data tag, and android:order when the project supports order. Call it within
   * a write command.
   *
   * @return the added intent filter.
   */
  @NotNull
  public static XmlTag createDeepLinkIntentFilter(@NotNull Order order, @NotNull XmlTag activityTag, @NotNull FullUrl fullUrl,
                                                  @NotNull PathData pathData) {
    XmlTag filterTag = activityTag.createChildTag("intent-filter", null, null, false);
    if (Order.isSupportedFor(activityTag.getProject())) {
      filterTag.setAttribute("order", ManifestUtils.ANDROID_NS, String.valueOf(order.getValue()));
    }
    addNamedSubTag(filterTag, "action", ManifestUtils.ACTION_VIEW);
    addNamedSubTag(filterTag, "category", ManifestUtils.CATEGORY_DEFAULT);
    addNamedSubTag(filterTag, "category", ManifestUtils.CATEGORY_BROWSABLE);
    XmlTag dataTag = filterTag.createChildTag("data", null, null, false);
    dataTag.setAttribute("scheme", ManifestUtils.ANDROID_NS, fullUrl.getScheme());
    dataTag.setAttribute("host", ManifestUtils.ANDROID_NS, fullUrl.getHost());
    if (!fullUrl.getPort().isEmpty()) {
      dataTag.setAttribute("port", ManifestUtils.ANDROID_NS, fullUrl.getPort());
    }
    if (!pathData.getValue().isEmpty()) {
      dataTag.setAttribute(pathData.getType(), ManifestUtils.ANDROID_NS, pathData.getValue());
    }
    filterTag.addSubTag(dataTag, false);
    return activityTag.addSubTag(filterTag, false);
  }

  private static void addNamedSubTag(@NotNull XmlTag parent, @NotNull String tagName, @NotNull String value) {
    XmlTag tag = parent.createChildTag(tagName, null, null, false);
    tag.setAttribute("name", ManifestUtils.ANDROID_NS, value);
    parent.addSubTag(tag, false);
  }

  /**
   * @return the Android facet of each module of the project that has one.
   */
  @NotNull
  public static List<AndroidFacet> getFacets(@NotNull Project project) {
    List<AndroidFacet> facets = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      AndroidFacet facet = AndroidFacet.getInstance(module);
      if (facet != null) {
        facets.add(facet);
      }
    }
    return facets;
  }
}
