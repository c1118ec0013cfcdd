package com.google.wireless.android.sdk.stats;

/** Stand-in for the IDE host's usage event of the App Links tools: where it came from and what happened. */
public record AppLinksAssistantEvent(EventSource eventSource, EventState eventState) {
  public enum EventSource {
    URL_MAPPING_CHECK_MAPPING_BUTTON,
    URL_MAPPING_ADD_TEST_URL_BUTTON,
    URL_MAPPING_OPEN_ANDROID_MANIFEST_BUTTON,
    URL_MAPPING_APP_LINK_ADD_DIALOG,
    URL_MAPPING_APP_LINK_EDIT_DIALOG,
    URL_MAPPING_APP_LINK_DELETE_BUTTON
  }

  public enum EventState {
    OPENED, COMPLETED, FAILED
  }
}
