package com.google.urlassistant;

import com.android.tools.analytics.UsageTracker;
import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Reports what the user does in the App Links tools to the host's usage log.
 */
public class AppLinksAnalyticsProvider {
  public static void trackEvent(@NotNull AppLinksAssistantEvent.EventSource source,
                                @NotNull AppLinksAssistantEvent.EventState state,
                                @NotNull Project project) {
    UsageTracker.log(new AppLinksAssistantEvent(source, state));
  }
}
