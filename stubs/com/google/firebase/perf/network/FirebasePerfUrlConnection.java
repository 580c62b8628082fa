// Stand-in for Firebase Performance Monitoring, which no registry here serves: the real one only adds timing.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

  public static InputStream openStream(URL url) throws IOException {
    return url.openStream();
  }
}
