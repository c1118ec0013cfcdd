package com.google.urlassistant.util;

import com.google.urlassistant.ActivityData;
import com.intellij.openapi.module.Module;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.android.dom.manifest.Manifest;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and edits the tags of an AndroidManifest.xml.
 */
public class ManifestUtils {
  public static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  public static final String TOOLS_NS = "http://schemas.android.com/tools";
  public static final String ACTION_VIEW = "android.intent.action.VIEW";
  public static final String CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
  public static final String CATEGORY_BROWSABLE = "android.intent.category.BROWSABLE";
  private static final String VALIDATION = "validation";
  private static final String TEST_URL = "testUrl";

  @Nullable
  public static XmlFile getAndroidManifestPsi(@NotNull Module module) {
    AndroidFacet facet = AndroidFacet.getInstance(module);
    Manifest manifest = facet == null ? null : facet.getManifest();
    return manifest == null ? null : manifest.getXmlTag().getContainingFile();
  }

  /**
   * @return the tags named name below tag, at any depth.
   */
  @NotNull
  public static List<XmlTag> searchXmlTagsByName(@NotNull XmlTag tag, @NotNull String name) {
    List<XmlTag> result = new ArrayList<>();
    for (XmlTag subTag : tag.getSubTags()) {
      if (name.equals(subTag.getName())) {
        result.add(subTag);
      }
      result.addAll(searchXmlTagsByName(subTag, name));
    }
    return result;
  }

  /**
   * @return whether the filter has a sub tag named tagName whose android:name is value.
   */
  public static boolean hasNamedSubTag(@NotNull XmlTag filterTag, @NotNull String tagName, @NotNull String value) {
    return Arrays.stream(filterTag.findSubTags(tagName)).anyMatch(tag -> value.equals(tag.getAttributeValue("name", ANDROID_NS)));
  }

  /**
   * @return the values of an android attribute over the filter's data tags, which together declare
   * its URLs.
   */
  @NotNull
  public static List<String> getDataValues(@NotNull XmlTag filterTag, @NotNull String attribute) {
    return Arrays.stream(filterTag.findSubTags("data")).map(data -> data.getAttributeValue(attribute, ANDROID_NS))
      .filter(Objects::nonNull).collect(Collectors.toList());
  }

  /**
   * An app link filter has action VIEW, categories DEFAULT and BROWSABLE, an http or https scheme
   * and a host.
   */
  public static boolean isValidAppLink(@NotNull XmlTag filterTag) {
    return hasNamedSubTag(filterTag, "action", ACTION_VIEW) && hasNamedSubTag(filterTag, "category", CATEGORY_DEFAULT) &&
           hasNamedSubTag(filterTag, "category", CATEGORY_BROWSABLE) &&
           getDataValues(filterTag, "scheme").stream().anyMatch(scheme -> scheme.equals("http") || scheme.equals("https")) &&
           !getDataValues(filterTag, "host").isEmpty();
  }

  /**
   * @return whether url is a test URL of the activity's intent filter.
   */
  public static boolean isTestUrlAdded(@NotNull ActivityData activityData, @NotNull String url) {
    XmlTag filterTag = activityData.getIntentFilterTag();
    String prefix = filterTag == null ? null : filterTag.getPrefixByNamespace(TOOLS_NS);
    return prefix != null && Arrays.stream(filterTag.findSubTags(prefix + ":" + VALIDATION))
      .anyMatch(tag -> url.equals(tag.getAttributeValue(TEST_URL, TOOLS_NS)));
  }

  /**
   * Adds url as a test URL of the activity's intent filter, binding the tools namespace on the
   * manifest tag when it is not bound. Call it within a write command.
   *
   * @return the added validation tag, or null when the activity has no intent filter.
   */
  @Nullable
  public static XmlTag addTestUrl(@NotNull ActivityData activityData, @NotNull String url) {
    XmlTag filterTag = activityData.getIntentFilterTag();
    if (filterTag == null) {
      return null;
    }
    XmlTag manifestTag = filterTag.getContainingFile().getRootTag();
    if (manifestTag.getPrefixByNamespace(TOOLS_NS) == null) {
      manifestTag.setAttribute("xmlns:tools", TOOLS_NS);
    }
    XmlTag validationTag = filterTag.createChildTag(VALIDATION, TOOLS_NS, null, false);
    validationTag.setAttribute(TEST_URL, TOOLS_NS, url);
    return filterTag.addSubTag(validationTag, false);
  }
}
