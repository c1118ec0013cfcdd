package com.google.urlassistant.util;

import com.google.urlassistant.ActivityData;
import com.google.urlassistant.DeepLinks;
import com.google.urlassistant.FullUrl;
import com.google.urlassistant.Order;
import com.google.urlassistant.PathData;
import com.google.urlassistant.ui.UrlAssistantWindow;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.android.dom.manifest.Activity;
import org.jetbrains.android.dom.manifest.Application;
import org.jetbrains.android.dom.manifest.IntentFilter;
import org.jetbrains.android.dom.manifest.Manifest;
import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;

/**
 * Loads the deep links that a module's manifest declares.
 */
public class DeepLinkUtils {
  private static final String[] PATH_TYPES = {PathData.PATH, PathData.PATH_PREFIX, PathData.PATH_PATTERN};

  /**
   * Adds a deep link for each URL and path of each deep link intent filter of the module's
   * activities. A filter with several URLs or paths is split, one filter each, when window's
   * refactorIntentFilters agrees.
   */
  public static void loadDeepLinks(@NotNull Module module, @NotNull DeepLinks deepLinks, @NotNull UrlAssistantWindow window) {
    AndroidFacet facet = AndroidFacet.getInstance(module);
    Manifest manifest = facet == null ? null : facet.getManifest();
    Application application = manifest == null ? null : manifest.getApplication();
    if (application == null) {
      return;
    }
    boolean mappingStyleHasOrder = Order.isSupportedFor(module.getProject());
    for (Activity activity : application.getActivities()) {
      XmlTag activityTag = activity.getXmlTag();
      String activityName = activityTag.getAttributeValue("name", ManifestUtils.ANDROID_NS);
      for (IntentFilter filter : activity.getIntentFilters()) {
        XmlTag filterTag = filter.getXmlTag();
        if (!isDeepLink(filterTag)) {
          continue;
        }
        String orderValue = filterTag.getAttributeValue("order", ManifestUtils.ANDROID_NS);
        Order order = orderValue == null ? Order.DEFAULT_INSTANCE : new Order(Integer.parseInt(orderValue.trim()));
        ActivityData activityData = new ActivityData(module, activityName, filterTag, null);
        List<FullUrl> urls = getUrls(filterTag);
        Set<PathData> paths = getPaths(filterTag);
        List<DeepLinks.DeepLink> links = new ArrayList<>();
        if (urls.size() * paths.size() > 1 && window.refactorIntentFilters(order, activityData, activityTag, urls, paths, links)) {
          // The new filters replace this one.
          new WriteCommandAction<PsiClass>(module.getProject()) {
            @Override
            protected void run(@NotNull Result<PsiClass> result) {
              filterTag.delete();
            }
          }.execute();
        }
        else {
          urls.forEach(url -> paths.forEach(path -> links.add(new DeepLinks.DeepLink(order, activityData, url, path))));
        }
        links.forEach(link -> deepLinks.addLink(link.getOrder(), link.getUrl(), link.getPath(), link.getActivityData(),
                                                mappingStyleHasOrder));
      }
    }
  }

  /**
   * A deep link filter has action VIEW, category BROWSABLE, a scheme and a host.
   */
  private static boolean isDeepLink(@NotNull XmlTag filterTag) {
    return ManifestUtils.hasNamedSubTag(filterTag, "action", ManifestUtils.ACTION_VIEW) &&
           ManifestUtils.hasNamedSubTag(filterTag, "category", ManifestUtils.CATEGORY_BROWSABLE) &&
           !ManifestUtils.getDataValues(filterTag, "scheme").isEmpty() && !ManifestUtils.getDataValues(filterTag, "host").isEmpty();
  }

  /**
   * Each scheme with each host and its port: the data tags of a filter combine.
   */
  @NotNull
  private static List<FullUrl> getUrls(@NotNull XmlTag filterTag) {
    List<FullUrl> urls = new ArrayList<>();
    for (String scheme : new LinkedHashSet<>(ManifestUtils.getDataValues(filterTag, "scheme"))) {
      for (XmlTag data : filterTag.findSubTags("data")) {
        String host = data.getAttributeValue("host", ManifestUtils.ANDROID_NS);
        String port = data.getAttributeValue(UrlAssistantWindow.PORT, ManifestUtils.ANDROID_NS);
        if (host != null) {
          urls.add(new FullUrl(scheme, host, port == null ? "" : port));
        }
      }
    }
    return urls;
  }

  /**
   * Each path, pathPrefix and pathPattern of the filter's data tags; an empty pathPrefix, which any
   * path matches, when there is none.
   */
  @NotNull
  private static Set<PathData> getPaths(@NotNull XmlTag filterTag) {
    Set<PathData> paths = new LinkedHashSet<>();
    for (String type : PATH_TYPES) {
      ManifestUtils.getDataValues(filterTag, type).forEach(value -> paths.add(new PathData(type, value)));
    }
    if (paths.isEmpty()) {
      paths.add(new PathData(PathData.PATH_PREFIX, ""));
    }
    return paths;
  }
}
