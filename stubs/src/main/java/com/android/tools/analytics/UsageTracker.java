package com.android.tools.analytics;

import com.google.wireless.android.sdk.stats.AppLinksAssistantEvent;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the IDE host's usage log: it logs each event and keeps the list. */
public class UsageTracker {
  private static final List<AppLinksAssistantEvent> EVENTS = new ArrayList<>();

  public static synchronized void log(AppLinksAssistantEvent event) {
    Logger.getInstance(UsageTracker.class).info("Usage event: " + event);
    EVENTS.add(event);
  }

  public static synchronized List<AppLinksAssistantEvent> getLoggedEvents() {
    return new ArrayList<>(EVENTS);
  }
}
