// Stand-in for the maker's message host, which can't be had here. GET /android/msg.php?pkg=P
// answers with the lines of the file named P in its data folder, and with nothing when there is none.
// Runs by itself: java stubs/msghost/MsgHost.java PORT [DATA_FOLDER]
package msghost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MsgHost {

  public static HttpServer start(int port, final File data) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/android/msg.php", exchange -> {
      String pkg = "";
      String query = exchange.getRequestURI().getQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        if (pair.startsWith("pkg=")) {
          pkg = pair.substring(4);
        }
      }
      File file = new File(data, new File(pkg).getName());
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
      exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/msghost/data"));
    System.out.println("msg host on http://127.0.0.1:" + server.getAddress().getPort());
  }
}
