// Stand-in for the theme server: answers from stubs/theme-server.json by path and type.
package server;

import com.sun.net.httpserver.HttpServer;

import common.ServerConfig;

import org.json.JSONObject;

import java.net.*;
import java.nio.file.*;

public class ThemeServer {
  public static HttpServer start() throws Exception {
    JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/theme-server.json")), "UTF-8"));
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", URI.create(ServerConfig.SERVER).getPort()), 0);
    server.createContext("/", exchange -> {
      URI uri = exchange.getRequestURI();
      String type = uri.getQuery().replaceFirst(".*?(type=|$)", "");
      byte[] body = data.optString(uri.getPath() + type, "{\"items\":[]}").getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }
}
