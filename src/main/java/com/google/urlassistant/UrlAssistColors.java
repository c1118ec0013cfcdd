package com.google.urlassistant;

import com.intellij.ui.JBColor;

import java.awt.Color;

/**
 * Colors of the URL assistant, for the light and the dark theme.
 */
public class UrlAssistColors {
  public static final JBColor SUBTITLE_TEXT_COLOR = new JBColor(new Color(0x505050), new Color(0xBBBBBB));
}
