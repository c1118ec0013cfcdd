package com.google.urlassistant;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The scheme, host and port of a URL, as the data tags of a deep link declare them.
 */
public class FullUrl {
  /**
   * scheme://host[:port], then the path, query and fragment. The host may start with the manifest's
   * "*" wildcard.
   */
  public static final Pattern URL_PATTERN =
    Pattern.compile("([a-zA-Z][a-zA-Z0-9+.-]*)://([^/:?#\\s]+)(?::(\\d+))?([^?#\\s]*)(?:[?#]\\S*)?");

  private String myScheme;
  private final String myHost;
  private final String myPort;

  /**
   * @throws MalformedURLException when url is not scheme://host[:port] with an optional path.
   */
  public FullUrl(@NotNull String url) throws MalformedURLException {
    Matcher matcher = URL_PATTERN.matcher(url.trim());
    if (!matcher.matches()) {
      throw new MalformedURLException("Malformed URL: " + url);
    }
    myScheme = matcher.group(1);
    myHost = matcher.group(2);
    myPort = matcher.group(3) == null ? "" : matcher.group(3);
  }

  public FullUrl(@NotNull String scheme, @NotNull String host, @NotNull String port) {
    myScheme = scheme;
    myHost = host;
    myPort = port;
  }

  @NotNull
  public String getScheme() {
    return myScheme;
  }

  public void setScheme(@NotNull String scheme) {
    myScheme = scheme;
  }

  @NotNull
  public String getHost() {
    return myHost;
  }

  /**
   * @return the port, or "" when the URL names none.
   */
  @NotNull
  public String getPort() {
    return myPort;
  }

  @Override
  public String toString() {
    return myScheme + "://" + myHost + (myPort.isEmpty() ? "" : ":" + myPort);
  }
}
