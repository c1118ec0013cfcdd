package com.intellij.util.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/** Stand-in for the IDE host's HTTP proxy settings: no proxy, the URL is opened as given. */
public class HttpConfigurable {
  public static HttpConfigurable getInstance() {
    return new HttpConfigurable();
  }

  public URLConnection openConnection(String location) throws IOException {
    return new URL(location).openConnection();
  }
}
