/*
 * Stand-in for the shop backend: not the real service. A small REST server on the JDK's
 * com.sun.net.httpserver that answers the app's calls under /rest/v2/ on 127.0.0.1, from the
 * in-memory state of Shop. Started in-process by the start command and the tests, or on its own:
 * java -cp <classes>:<gson.jar> stubs.backend.Backend [port]
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The backend stand-in server. Payments are refused unless test code sets {@link #paymentApprover}.
 */
public final class Backend {

  /**
   * Decides whether a payment is paid: the card payment of an order, or a PayPal payment the user
   * approved on the PayPal page. It sees "method" ("card" or "paypal"), "amount" and, for cards, the
   * card fields (card_id, cc_type, number, holderName, expiryMonth, expiryYear). Nothing but this
   * hook can approve a payment; by default every payment is refused (ORDER_PAYMENT_FAILURE).
   */
  public static volatile Predicate<Map<String, Object>> paymentApprover = payment -> false;

  private static final String PREFIX = "/rest/v2/";

  private final HttpServer server;
  private final Shop shop;

  private Backend(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    shop = new Shop(baseUrl());
    server.createContext(PREFIX, this::handle);
    server.start();
  }

  /** Starts a backend on a free port of 127.0.0.1. */
  public static Backend start() {
    return start(0);
  }

  /** Starts a backend on the given port of 127.0.0.1 (0 for a free one). */
  public static Backend start(int port) {
    try {
      return new Backend(port);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The base URL the app calls, e.g. http://127.0.0.1:41234/rest/v2/. */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
  }

  /** The shop state behind the server (its live seed, sign-ups and reports). */
  public Shop shop() {
    return shop;
  }

  public static void main(String[] args) {
    Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println(backend.baseUrl());
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath().substring(PREFIX.length()).replaceAll("/+$", "");
      Map<String, String> query = new HashMap<>();
      String raw = ex.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
        String[] kv = pair.split("=", 2);
        query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Shop.Reply reply;
      if (path.startsWith("img/")) {
        reply = new Shop.Reply(200, "image/png", png(path));
      } else {
        synchronized (shop) {
          String cookie = null;
          for (String c : String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())).split(";")) {
            if (c.trim().startsWith("sid=")) {
              cookie = c.trim().substring(4);
            }
          }
          Shop.Session session = shop.session(cookie);
          if (!session.id.equals(cookie)) {
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + session.id + "; Path=/; HttpOnly");
          }
          reply = shop.answer(ex.getRequestMethod(), path, query, body, session);
        }
      }
      ex.getResponseHeaders().set("Content-Type", reply.type());
      ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
      ex.getResponseBody().write(reply.body());
    } finally {
      ex.close();
    }
  }

  /** A small plain PNG whose colour follows the name, for product pictures and store logos. */
  private static byte[] png(String name) throws IOException {
    BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
    Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
    for (int x = 0; x < 64; x++) {
      for (int y = 0; y < 64; y++) {
        image.setRGB(x, y, color.getRGB());
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }
}
