/*
 * Looks up key in the messages bundle and formats it with MessageFormat, so {0}, {1} and so on are
 * filled from params in order.
 */
package com.google.urlassistant.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * The URL assistant's messages, from messages/UrlAssistantBundle.properties.
 */
public class UrlAssistantBundle {
  private static final String BUNDLE = "messages.UrlAssistantBundle";

  @NotNull
  public static String message(@NotNull String key, @NotNull Object... params) {
    return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), params);
  }
}
