package com.google.urlassistant;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The deep links of a project, a row each in the URL mapping table. When the mapping style has
 * order, the links are kept sorted by it, the highest first.
 */
public class DeepLinks {
  private final List<DeepLink> myDeepLinkList = new ArrayList<>();

  @NotNull
  public ImmutableList<DeepLink> getDeepLinkList() {
    return ImmutableList.copyOf(myDeepLinkList);
  }

  /**
   * @return the index where the link is inserted.
   */
  public int addLink(@NotNull Order order, @NotNull FullUrl fullUrl, @NotNull PathData path, @NotNull ActivityData activity,
                     boolean mappingStyleHasOrder) {
    int index = myDeepLinkList.size();
    if (mappingStyleHasOrder) {
      // After every link of the same or a higher order.
      index = 0;
      while (index < myDeepLinkList.size() && myDeepLinkList.get(index).getOrder().getValue() >= order.getValue()) {
        index++;
      }
    }
    myDeepLinkList.add(index, new DeepLink(order, activity, fullUrl, path));
    return index;
  }

  /**
   * Replaces the link at index.
   *
   * @return the index of the new link, which moves when its order does.
   */
  public int updateLink(@NotNull Order order, @NotNull FullUrl fullUrl, @NotNull PathData path, @NotNull ActivityData activity,
                        boolean mappingStyleHasOrder, int index) {
    myDeepLinkList.remove(index);
    if (mappingStyleHasOrder) {
      return addLink(order, fullUrl, path, activity, true);
    }
    myDeepLinkList.add(index, new DeepLink(order, activity, fullUrl, path));
    return index;
  }

  public void removeLinkAt(int index) {
    myDeepLinkList.remove(index);
  }

  public void clear() {
    myDeepLinkList.clear();
  }

  /**
   * A URL and path that open an activity.
   */
  public static class DeepLink {
    private final Order myOrder;
    private final ActivityData myActivityData;
    private final FullUrl myUrl;
    private final PathData myPath;

    public DeepLink(@NotNull Order order, @NotNull ActivityData activityData, @NotNull FullUrl url, @NotNull PathData path) {
      myOrder = order;
      myActivityData = activityData;
      myUrl = url;
      myPath = path;
    }

    @NotNull
    public Order getOrder() {
      return myOrder;
    }

    @NotNull
    public ActivityData getActivityData() {
      return myActivityData;
    }

    @NotNull
    public FullUrl getUrl() {
      return myUrl;
    }

    @NotNull
    public PathData getPath() {
      return myPath;
    }
  }
}
