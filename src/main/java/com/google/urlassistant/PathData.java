package com.google.urlassistant;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The path of a deep link: its kind, the data tag attribute that declares it, and its value. An
 * empty pathPrefix stands for a data tag without a path, which any path matches.
 */
public class PathData {
  public static final String PATH = "path";
  public static final String PATH_PREFIX = "pathPrefix";
  public static final String PATH_PATTERN = "pathPattern";

  private final String myType;
  private final String myValue;

  public PathData(@NotNull String type, @NotNull String value) {
    myType = type;
    myValue = value;
  }

  @NotNull
  public String getType() {
    return myType;
  }

  @NotNull
  public String getValue() {
    return myValue;
  }

  /**
   * Whether the path of a URL matches: exactly, by prefix, or by the manifest's simple pattern, where
   * '.' is any character, '*' any number of the one before and '\' escapes the next.
   */
  public boolean matches(@NotNull String path) {
    switch (myType) {
      case PATH_PREFIX:
        return path.startsWith(myValue);
      case PATH_PATTERN:
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < myValue.length(); i++) {
          char c = myValue.charAt(i);
          if (c == '\\' && i + 1 < myValue.length()) {
            c = myValue.charAt(++i);
          }
          else if (c == '.' || c == '*') {
            regex.append(c);
            continue;
          }
          regex.append(Character.isLetterOrDigit(c) ? "" : "\\").append(c);
        }
        return path.matches(regex.toString());
      default:
        return path.equals(myValue);
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PathData && ((PathData)o).myType.equals(myType) && ((PathData)o).myValue.equals(myValue);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myType, myValue);
  }

  @Override
  public String toString() {
    return myValue + " (" + myType + ")";
  }
}
