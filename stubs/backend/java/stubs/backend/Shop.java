/*
 * Stand-in for the shop backend: not the real service. The state and rules of the local backend
 * stand-in (catalogue, customers, sessions, carts, checkout, orders, saved cards), kept in memory
 * and seeded from /backend-seed.json. Backend serves it over HTTP.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shop behind the stand-in. Every answer is worked out from this state and the request; JSON
 * keys are the ones the app's model and param classes use. Callers hold the lock on this object.
 */
public final class Shop {

  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
  private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

  /** An HTTP answer; an empty body is what the app's Void calls expect. */
  record Reply(int status, String type, byte[] body) {
  }

  /** An error answer in the app's ErrorMessage shape: {"messages":{"error":code,"notice":[...]}}. */
  static final class Fail extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;
    final Object notice;

    Fail(int status, String code, Object notice) {
      super(code);
      this.status = status;
      this.notice = notice;
    }

    Fail(int status, String code) {
      this(status, code, null);
    }
  }

  /** One browser or app session, bound to its cookie. */
  static final class Session {
    final String id;
    Customer customer;
    /** The supplier of the running checkout; addresses are compatible when it delivers there. */
    String supplierId;

    Session(String id) {
      this.id = id;
    }
  }

  static final class Supplier {
    String id_supplier, name_company, city, postcode, label, background_color;
    double min_order_total;
    int priority;
    boolean active = true;
    List<String> areas;
    JsonObject deliveryFee;
  }

  static final class Category {
    int id;
    String name;
    Integer parent;
  }

  static final class Product {
    String source_sku, config_sku, name, brand, net_weight_value, net_weight_label, description, supplierId, basePrice;
    int max_articles, category;
    double price, pfand;
    boolean active = true;

    int max() {
      return max_articles > 0 ? max_articles : Integer.MAX_VALUE;
    }
  }

  static final class Voucher {
    String code, type;
    double value, minSubtotal;
    boolean oncePerCustomer;
  }

  /** The app's Address JSON (AddAddress fields plus id_customer_address). */
  static final class Address {
    int id_customer_address;
    String first_name, last_name, phone, address1, address2, postcode, city;
    boolean default_shipping, default_billing;
  }

  /** A saved card: the decrypted card fields and the type the app sent. */
  static final class Card {
    String id, cc_type, number, holderName, expiryMonth, expiryYear;
  }

  /** A past order in the seed: delivered daysAgo at hour to one of the customer's addresses. */
  static final class SeedOrder {
    String supplierId, payment_method;
    int daysAgo, hour, address;
    List<Item> items;
  }

  static final class Customer {
    int id_customer;
    String email, password, first_name, last_name, delivery_area_code, fk_supplier, token;
    boolean newsletter;
    List<Address> addresses = new ArrayList<>();
    List<Card> cards = new ArrayList<>();
    List<SeedOrder> orders = new ArrayList<>();
    /** SKU to quantity, across suppliers. */
    final Map<String, Integer> cart = new LinkedHashMap<>();
  }

  /** The app's OrderItem JSON. */
  static final class Item {
    String source_sku, name, brand, net_weight_value, net_weight_label, image;
    int quantity, max_articles;
    double price;
  }

  /** The app's OrderAddress JSON: a snapshot taken when the order is placed. */
  static final class OrderAddress {
    String address, postcode, city;
  }

  static final class Order {
    int number;
    Customer customer;
    Supplier supplier;
    String status, slotId, coupon, instructions, paymentMethod, paypalToken;
    ZonedDateTime created, slot;
    double subtotal, shipping, pfand, discount, grandTotal;
    boolean newsletter;
    OrderAddress shipTo, billTo;
    List<Item> items = new ArrayList<>();
  }

  /** Subtotal, deposits, delivery fee and voucher discount of a set of order lines. */
  record Totals(double subtotal, double pfand, double shipping, double discount) {
    double grand() {
      return round(Math.max(0, subtotal + shipping + pfand - discount));
    }
  }

  private final String base;
  private final JsonObject seed;
  private final KeyPair keys;
  private final Map<String, Supplier> suppliers = new LinkedHashMap<>();
  private final List<Category> categories;
  private final Map<String, Product> products = new LinkedHashMap<>();
  private final List<Voucher> vouchers;
  private final List<Customer> customers;
  private final List<Order> orders = new ArrayList<>();
  private final Map<String, Session> sessions = new HashMap<>();
  /** Slot id to the number of orders booked in it. */
  private final Map<String, Integer> bookings = new HashMap<>();
  /** Newsletter sign-ups {email, deliveryAreaCode}. */
  public final List<Map<String, String>> newsletters = new ArrayList<>();
  /** Missing-product reports as sent, plus the customer id when logged in. */
  public final List<Map<String, Object>> missingReports = new ArrayList<>();
  private int nextCustomer = 1, nextAddress = 1, nextCard = 1, nextOrder = 100001;

  /**
   * @param base the base URL the app calls, e.g. http://127.0.0.1:8080/rest/v2/ (images and the
   *             PayPal page point back at it)
   */
  Shop(String base) {
    this.base = base;
    try (InputStreamReader in = new InputStreamReader(Shop.class.getResourceAsStream("/backend-seed.json"),
        StandardCharsets.UTF_8)) {
      seed = JsonParser.parseReader(in).getAsJsonObject();
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      keys = generator.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException("backend seed", e);
    }
    for (Supplier s : list("suppliers", Supplier.class)) {
      suppliers.put(s.id_supplier, s);
    }
    categories = list("categories", Category.class);
    for (Product p : list("products", Product.class)) {
      products.put(p.source_sku, p);
    }
    vouchers = list("vouchers", Voucher.class);
    customers = list("customers", Customer.class);
    for (Customer c : customers) {
      nextCustomer = Math.max(nextCustomer, c.id_customer + 1);
      c.token = newToken();
      for (Address a : c.addresses) {
        nextAddress = Math.max(nextAddress, a.id_customer_address + 1);
      }
      for (Card card : c.cards) {
        card.id = "tok_" + nextCard++;
      }
    }
    for (Customer c : customers) {
      for (SeedOrder s : c.orders) {
        Supplier sup = suppliers.get(s.supplierId);
        Map<Product, Integer> lines = new LinkedHashMap<>();
        for (Item i : s.items) {
          lines.put(products.get(i.source_sku), i.quantity);
        }
        ZonedDateTime slot = LocalDate.now().minusDays(s.daysAgo).atTime(s.hour, 0).atZone(ZoneId.systemDefault());
        Address address = address(c, s.address);
        Order o = order(c, sup, lines, totals(c, sup, lines, null), address, address, slot, s.payment_method);
        o.created = slot.minusDays(1);
      }
    }
  }

  private <T> List<T> list(String key, Class<T> type) {
    return GSON.fromJson(seed.get(key), TypeToken.getParameterized(List.class, type).getType());
  }

  /** The live seed; cms, version, currency, payment methods and delivery settings are read from it per request. */
  public JsonObject seed() {
    return seed;
  }

  /** The session for a cookie value, or a new one when the value is unknown or absent. */
  Session session(String id) {
    Session s = id == null ? null : sessions.get(id);
    if (s == null) {
      s = new Session(newToken());
      sessions.put(s.id, s);
    }
    return s;
  }

  /** Answers one call; the path is relative to the base, without a trailing slash. */
  Reply answer(String method, String path, Map<String, String> q, String body, Session s) {
    try {
      JsonElement parsed = body.isBlank() ? null : JsonParser.parseString(body);
      JsonObject b = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
      Object out = route(method, path, q, b, s);
      if (out instanceof Reply r) {
        return r;
      }
      return out == null ? new Reply(200, "application/json", new byte[0]) : json(200, out);
    } catch (Fail f) {
      return json(f.status, map("messages", map("error", f.getMessage(), "notice", f.notice)));
    } catch (RuntimeException e) {
      System.err.println("backend stand-in: " + method + " " + path + ": " + e);
      return json(400, map("messages", map("error", "BAD_REQUEST")));
    }
  }

  private Object route(String m, String path, Map<String, String> q, JsonObject b, Session s) {
    String[] p = path.split("/");
    if (m.equals("GET") && p.length == 3 && p[0].equals("supplier")) {
      Supplier sup = supplier(p[1]);
      switch (p[2]) {
        case "details":
          return supplierJson(sup);
        case "category":
          return tree(sup, null);
        case "product":
          return q.containsKey("q") ? search(sup, q.get("q")) : page(sup, q);
        case "autosuggest":
          return suggest(sup, q.get("q"));
        default:
          break;
      }
    }
    switch (m + " " + path) {
      case "GET cms":
        return cms(q.get("key"));
      case "GET system":
        return map("currency", seed.get("currency"), "publicKey", publicKey(),
            "paymentMethods", seed.get("paymentMethods"));
      case "GET supplier":
        return map("supplier", suppliers.values().stream()
            .filter(x -> x.active && x.areas.contains(String.valueOf(q.get("deliveryArea")).trim()))
            .sorted(Comparator.comparingInt(x -> x.priority)).map(this::supplierJson).toList());
      case "POST supplier/reportmissing":
        Map<String, Object> report = GSON.fromJson(b, new TypeToken<Map<String, Object>>() { }.getType());
        report.put("customer", s.customer == null ? null : s.customer.id_customer);
        missingReports.add(report);
        return null;
      case "POST customer/newsletter":
        newsletter(str(b, "email"), str(b, "deliveryAreaCode"));
        return null;
      case "POST customer/login":
        return map("customer", userJson(login(b, s)));
      case "DELETE customer/login":
        s.customer = null;
        return null;
      case "POST customer":
        return map("customer", userJson(register(b.getAsJsonObject("RegistrationForm"), s)));
      case "PATCH customer":
        patchCustomer(user(s), b);
        return null;
      case "POST customer/forgot":
        customers.stream().filter(c -> c.email.equalsIgnoreCase(str(b, "email"))).findFirst()
            .orElseThrow(() -> new Fail(400, "CUSTOMER_NOT_FOUND"));
        return null;
      case "GET customer/products":
        return previousProducts(user(s), supplier(q.get("supplierId")), q);
      case "GET customer/address":
        return map("address", addresses(user(s), suppliers.get(s.supplierId)));
      case "POST customer/address":
      case "PUT customer/address":
        return saveAddress(user(s), m.equals("POST"), b, "true".equals(q.get("showAll")), s);
      case "DELETE customer/address":
        Customer owner = user(s);
        owner.addresses.remove(address(owner, Integer.parseInt(q.get("id"))));
        return null;
      case "GET customer/tokens":
        return cards(user(s));
      case "POST customer/tokens":
        return addCard(user(s), str(b, "encrypted_data"), str(b, "cc_type"));
      case "DELETE customer/tokens":
        Customer holder = user(s);
        if (!holder.cards.removeIf(c -> c.id.equals(q.get("id")))) {
          throw new Fail(404, "NOT_FOUND");
        }
        return null;
      case "PATCH cart":
      case "POST cart":
      case "PUT cart":
        return setCart(user(s), b.getAsJsonArray("products"), m.equals("PATCH"));
      case "DELETE cart":
        Customer shopper = user(s);
        shopper.cart.remove(q.get("sku"));
        return cartJson(shopper);
      case "POST order/init":
        return init(user(s), b, s);
      case "GET order/delivery":
        return delivery(user(s), supplier(q.get("supplierId")), Integer.parseInt(q.get("addressId")), s);
      case "POST order/summary":
        return summary(user(s), b);
      case "POST order/voucher":
        return voucher(user(s), b);
      case "POST order":
        return placeOrder(user(s), b);
      case "GET paypal/approve":
        return paypalPage(q.get("token"));
      case "GET order/paypal/return":
        return paypalReturn(q.get("token"), q.get("result"));
      case "GET order":
        return ordersJson(user(s));
      case "GET order/reorder":
        return reorder(user(s), Integer.parseInt(q.get("orderNumber")));
      default:
        throw new Fail(404, "NOT_FOUND");
    }
  }

  // ---- catalogue ----------------------------------------------------------------------------

  private Supplier supplier(String id) {
    Supplier s = suppliers.get(id);
    if (s == null || !s.active) {
      throw new Fail(404, "SUPPLIER_NOT_FOUND");
    }
    return s;
  }

  /** The requested CMS keys; api_app_versions answers the version minimums under "version". */
  private Object cms(String keys) {
    Map<String, Object> out = new LinkedHashMap<>();
    for (String key : String.valueOf(keys).split(",")) {
      if (key.equals("api_app_versions")) {
        out.put("version", seed.get("version"));
      } else if (seed.getAsJsonObject("cms").has(key)) {
        out.put(key, seed.getAsJsonObject("cms").get(key));
      }
    }
    return out;
  }

  private Object supplierJson(Supplier s) {
    List<ZonedDateTime> free = slots(s);
    return map("id_supplier", s.id_supplier, "name_company", s.name_company, "min_order_total", s.min_order_total,
        "city", s.city, "postcode", s.postcode, "nextAvailableDeliveryTimes", free.isEmpty() ? null : iso(free.get(0)),
        "deliveryFee", s.deliveryFee, "logo", base + "img/logo-" + s.id_supplier + ".png", "label", s.label,
        "background_color", s.background_color, "priority", s.priority);
  }

  private boolean within(int category, int root) {
    for (Integer c = category; c != null; ) {
      if (c == root) {
        return true;
      }
      int id = c;
      c = categories.stream().filter(k -> k.id == id).findFirst().map(k -> k.parent).orElse(null);
    }
    return false;
  }

  /** The supplier's active products under a category, in category order, then seed order. */
  private List<Product> productsIn(Supplier s, int root) {
    List<Integer> order = categories.stream().map(k -> k.id).toList();
    return products.values().stream()
        .filter(p -> p.active && p.supplierId.equals(s.id_supplier) && within(p.category, root))
        .sorted(Comparator.comparingInt(p -> order.indexOf(p.category))).toList();
  }

  /** The category tree of a supplier: only categories holding its active products, with counts. */
  private List<Object> tree(Supplier s, Integer parent) {
    List<Object> out = new ArrayList<>();
    for (Category k : categories) {
      int count = Objects.equals(k.parent, parent) ? productsIn(s, k.id).size() : 0;
      if (count > 0) {
        out.add(map("id_catalog_category", k.id, "name", k.name, "totalItemCount", count, "children", tree(s, k.id)));
      }
    }
    return out;
  }

  private Object page(Supplier s, Map<String, String> q) {
    return map("product", slice(productsIn(s, Integer.parseInt(q.get("filter[category]"))), q));
  }

  private List<Object> slice(List<Product> all, Map<String, String> q) {
    int size = Integer.parseInt(q.getOrDefault("pagesize", "20"));
    int from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size;
    return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())).stream()
        .map(this::productJson).toList();
  }

  /** Products whose name, brand or description holds the text; name prefixes first. */
  private List<Object> search(Supplier s, String text) {
    String t = text.toLowerCase(Locale.ROOT);
    return products.values().stream().filter(p -> p.active && p.supplierId.equals(s.id_supplier))
        .filter(p -> (p.name + " " + p.brand + " " + p.description).toLowerCase(Locale.ROOT).contains(t))
        .sorted(Comparator.comparing(p -> !p.name.toLowerCase(Locale.ROOT).startsWith(t)))
        .map(this::productJson).toList();
  }

  private List<String> suggest(Supplier s, String text) {
    String t = text.toLowerCase(Locale.ROOT);
    return products.values().stream().filter(p -> p.active && p.supplierId.equals(s.id_supplier))
        .map(p -> p.name).filter(n -> n.toLowerCase(Locale.ROOT).contains(t)).distinct()
        .sorted(Comparator.comparing(n -> !n.toLowerCase(Locale.ROOT).startsWith(t))).limit(10).toList();
  }

  private Object productJson(Product p) {
    return map("source_sku", p.source_sku, "config_sku", p.config_sku, "name", p.name, "brand", p.brand,
        "net_weight_value", p.net_weight_value, "net_weight_label", p.net_weight_label, "max_articles", p.max_articles,
        "imageUrl", base + "img/" + p.source_sku, "price", p.price, "pfand", p.pfand, "description", p.description,
        "supplierId", p.supplierId, "basePrice", p.basePrice, "grouped_by_subcategory", String.valueOf(p.category));
  }

  // ---- customers ----------------------------------------------------------------------------

  private Customer user(Session s) {
    if (s.customer == null) {
      throw new Fail(401, "UNAUTHORIZED");
    }
    return s.customer;
  }

  private Customer login(JsonObject b, Session s) {
    Customer c;
    if (b.has("token")) {
      c = customers.stream().filter(x -> x.token.equals(str(b, "token"))).findFirst().orElse(null);
    } else {
      JsonObject form = b.getAsJsonObject("LoginForm");
      c = customers.stream().filter(x -> x.email.equalsIgnoreCase(str(form, "email"))
          && x.password.equals(str(form, "password"))).findFirst().orElse(null);
    }
    if (c == null) {
      throw new Fail(400, "CUSTOMER_LOGIN_FAILED");
    }
    if (b.has("clearCart") && b.get("clearCart").getAsBoolean()) {
      c.cart.clear();
    }
    if (str(b, "supplierId") != null) {
      c.fk_supplier = str(b, "supplierId");
    }
    s.customer = c;
    return c;
  }

  private Customer register(JsonObject form, Session s) {
    String email = str(form, "email");
    if (customers.stream().anyMatch(x -> x.email.equalsIgnoreCase(email))) {
      throw new Fail(400, "CUSTOMER_CREATE_FAILED_EXISTS");
    }
    if (email == null || str(form, "password") == null || !str(form, "password").equals(str(form, "password2"))) {
      throw new Fail(400, "VALIDATION_FAILED");
    }
    Customer c = GSON.fromJson(form, Customer.class);
    c.id_customer = nextCustomer++;
    c.token = newToken();
    c.fk_supplier = suppliers.values().stream().filter(x -> x.active && x.areas.contains(c.delivery_area_code))
        .min(Comparator.comparingInt(x -> x.priority)).map(x -> x.id_supplier).orElse(null);
    c.newsletter = newsletters.stream().anyMatch(n -> email.equalsIgnoreCase(n.get("email")));
    customers.add(c);
    s.customer = c;
    return c;
  }

  /** The password change (password_current, password, password2) or the name change (first_name, last_name). */
  private void patchCustomer(Customer c, JsonObject b) {
    if (b.has("password_current")) {
      if (!c.password.equals(str(b, "password_current"))) {
        throw new Fail(400, "CUSTOMER_PASSWORD_INVALID");
      }
      if (str(b, "password") == null || !str(b, "password").equals(str(b, "password2"))) {
        throw new Fail(400, "VALIDATION_FAILED");
      }
      c.password = str(b, "password");
    } else if (b.has("first_name") && b.has("last_name")) {
      c.first_name = str(b, "first_name");
      c.last_name = str(b, "last_name");
    } else {
      throw new Fail(400, "VALIDATION_FAILED");
    }
  }

  private void newsletter(String email, String area) {
    if (newsletters.stream().noneMatch(n -> n.get("email").equalsIgnoreCase(email) && Objects.equals(n.get("deliveryAreaCode"), area))) {
      Map<String, String> signUp = new LinkedHashMap<>();
      signUp.put("email", email);
      signUp.put("deliveryAreaCode", area);
      newsletters.add(signUp);
    }
    customers.stream().filter(c -> c.email.equalsIgnoreCase(email)).forEach(c -> c.newsletter = true);
  }

  private Object userJson(Customer c) {
    return map("id_customer", c.id_customer, "email", c.email, "first_name", c.first_name, "last_name", c.last_name,
        "delivery_area_code", c.delivery_area_code, "fk_supplier", c.fk_supplier,
        "newsletter", map("isSubscribed", c.newsletter), "token", c.token, "hasOrders", hasOrders(c));
  }

  private boolean hasOrders(Customer c) {
    return orders.stream().anyMatch(o -> o.customer == c && !o.status.equals("canceled") && !o.status.equals("preauth_pending"));
  }

  // ---- addresses and cards ------------------------------------------------------------------

  private Address address(Customer c, int id) {
    return c.addresses.stream().filter(a -> a.id_customer_address == id).findFirst()
        .orElseThrow(() -> new Fail(404, "ADDRESS_NOT_FOUND"));
  }

  /** The customer's addresses; compatible when the supplier delivers to the postcode (or no supplier is known). */
  private List<Object> addresses(Customer c, Supplier sup) {
    List<Object> out = new ArrayList<>();
    for (Address a : c.addresses) {
      JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
      o.addProperty("isCompatible", sup == null || sup.areas.contains(a.postcode));
      out.add(o);
    }
    return out;
  }

  private Object saveAddress(Customer c, boolean add, JsonObject b, boolean showAll, Session s) {
    Address a = GSON.fromJson(b.get("address"), Address.class);
    if (add) {
      a.id_customer_address = nextAddress++;
      if (c.addresses.isEmpty()) {
        a.default_shipping = true;
        a.default_billing = true;
      }
      c.addresses.add(a);
    } else {
      c.addresses.set(c.addresses.indexOf(address(c, a.id_customer_address)), a);
    }
    for (Address other : c.addresses) {
      other.default_shipping &= other == a || !a.default_shipping;
      other.default_billing &= other == a || !a.default_billing;
    }
    List<Object> all = addresses(c, suppliers.get(s.supplierId));
    return showAll ? all : all.get(c.addresses.indexOf(a));
  }

  private List<Map<String, Object>> cards(Customer c) {
    return c.cards.stream().map(k -> map("id", k.id, "cc_number", k.number.substring(k.number.length() - 4),
        "cc_type", k.cc_type, "name", k.holderName)).toList();
  }

  /** Saves a card (zero-amount check: it must decrypt and not be expired); a known number leaves the list as it is. */
  private Object addCard(Customer c, String encrypted, String type) {
    Card card = decrypt(String.valueOf(encrypted), type);
    if (card == null || expired(card)) {
      throw new Fail(400, "ZERO_AUTH_FAILED");
    }
    if (c.cards.stream().noneMatch(k -> k.number.equals(card.number))) {
      card.id = "tok_" + nextCard++;
      c.cards.add(card);
    }
    return cards(c);
  }

  /** The RSA public key as the app's Encrypter reads it: "exponentHex|modulusHex". */
  private String publicKey() {
    RSAPublicKey k = (RSAPublicKey) keys.getPublic();
    return k.getPublicExponent().toString(16).toUpperCase(Locale.ROOT) + "|" + k.getModulus().toString(16).toUpperCase(Locale.ROOT);
  }

  /**
   * Reverses the app's Encrypter: Base64(RSA/PKCS1 wrapped AES key) $ Base64(12-byte IV) $
   * Base64(AES/GCM text and 128-bit tag), the text being the card JSON. Null when it does not decrypt.
   */
  private Card decrypt(String data, String type) {
    try {
      String[] part = data.split("\\$");
      Base64.Decoder b64 = Base64.getDecoder();
      Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
      Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
      aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(b64.decode(part[0])), "AES"),
          new GCMParameterSpec(128, b64.decode(part[1])));
      Card card = GSON.fromJson(new String(aes.doFinal(b64.decode(part[2])), StandardCharsets.UTF_8), Card.class);
      // The app sends its display label; cards are stored and answered under the type code ("MC" for "Master").
      card.cc_type = "Master".equals(type) ? "MC" : type;
      return card;
    } catch (GeneralSecurityException | RuntimeException e) {
      return null;
    }
  }

  private static boolean expired(Card card) {
    try {
      return YearMonth.of(Integer.parseInt(card.expiryYear), Integer.parseInt(card.expiryMonth)).isBefore(YearMonth.now());
    } catch (RuntimeException e) {
      return true;
    }
  }

  // ---- cart ---------------------------------------------------------------------------------

  /** Sets each sent quantity (0 removes, capped at max_articles); PATCH drops unknown SKUs, POST/PUT refuse them. */
  private Object setCart(Customer c, JsonArray lines, boolean patch) {
    Map<String, Integer> wanted = new LinkedHashMap<>();
    for (JsonElement e : lines) {
      wanted.merge(str(e.getAsJsonObject(), "source_sku"), e.getAsJsonObject().get("quantity").getAsInt(), Math::max);
    }
    for (Map.Entry<String, Integer> w : wanted.entrySet()) {
      Product p = products.get(w.getKey());
      if (p == null || !p.active) {
        if (patch) {
          continue;
        }
        throw new Fail(404, "PRODUCT_NOT_FOUND");
      }
      if (w.getValue() > 0) {
        c.cart.put(p.source_sku, Math.min(w.getValue(), p.max()));
      } else {
        c.cart.remove(p.source_sku);
      }
    }
    return cartJson(c);
  }

  private Object cartJson(Customer c) {
    List<Object> items = new ArrayList<>();
    c.cart.forEach((sku, n) -> items.add(itemJson(products.get(sku), n)));
    return map("cart", items);
  }

  private Object itemJson(Product p, int quantity) {
    return map("source_sku", p.source_sku, "quantity", quantity, "supplierId", p.supplierId, "productDetails", productJson(p));
  }

  private List<Object> itemsJson(Map<Product, Integer> lines) {
    List<Object> items = new ArrayList<>();
    lines.forEach((p, n) -> items.add(itemJson(p, n)));
    return items;
  }

  /** The app's order lines for one supplier, recalculated: unknown, inactive or foreign SKUs go, quantities are capped. */
  private Map<Product, Integer> lines(Supplier sup, JsonArray order, boolean[] changed) {
    Map<Product, Integer> out = new LinkedHashMap<>();
    for (JsonElement e : order) {
      Product p = products.get(str(e.getAsJsonObject(), "source_sku"));
      int n = e.getAsJsonObject().get("quantity").getAsInt();
      if (p == null || !p.active || !p.supplierId.equals(sup.id_supplier) || n <= 0) {
        changed[0] = true;
      } else {
        changed[0] |= n > p.max();
        out.put(p, Math.min(n, p.max()));
      }
    }
    return out;
  }

  private Map<Product, Integer> cartLines(Customer c, Supplier sup) {
    Map<Product, Integer> out = new LinkedHashMap<>();
    c.cart.forEach((sku, n) -> {
      if (products.get(sku).supplierId.equals(sup.id_supplier)) {
        out.put(products.get(sku), n);
      }
    });
    return out;
  }

  // ---- checkout -----------------------------------------------------------------------------

  /** The delivery fee: first-order tiers for a customer without orders when the supplier has them, else the regular ones. */
  private double fee(Supplier sup, Customer c, double subtotal) {
    JsonArray tiers = sup.deliveryFee.getAsJsonArray("0");
    if (!hasOrders(c) && sup.deliveryFee.has("FIRST") && sup.deliveryFee.getAsJsonArray("FIRST").size() > 0) {
      tiers = sup.deliveryFee.getAsJsonArray("FIRST");
    }
    double fee = 0;
    double bound = -1;
    for (JsonElement t : tiers) {
      double label = t.getAsJsonObject().get("label").getAsDouble();
      if (label <= subtotal && label > bound) {
        bound = label;
        fee = t.getAsJsonObject().get("value").getAsDouble();
      }
    }
    return fee;
  }

  private Totals totals(Customer c, Supplier sup, Map<Product, Integer> lines, Voucher v) {
    double subtotal = 0;
    double pfand = 0;
    for (Map.Entry<Product, Integer> l : lines.entrySet()) {
      subtotal += l.getKey().price * l.getValue();
      pfand += l.getKey().pfand * l.getValue();
    }
    subtotal = round(subtotal);
    double discount = v == null ? 0 : round(Math.min(subtotal, v.type.equals("percent") ? subtotal * v.value / 100 : v.value));
    return new Totals(subtotal, round(pfand), fee(sup, c, subtotal), discount);
  }

  /** The voucher for a code, null for no code; refused when unknown, below its minimum or already used. */
  private Voucher voucher(Customer c, String code, double subtotal) {
    if (code == null || code.isEmpty()) {
      return null;
    }
    Voucher v = vouchers.stream().filter(x -> x.code.equalsIgnoreCase(code)).findFirst().orElse(null);
    if (v == null || subtotal < v.minSubtotal || v.oncePerCustomer && orders.stream()
        .anyMatch(o -> o.customer == c && v.code.equals(o.coupon) && !o.status.equals("canceled"))) {
      throw new Fail(400, "VOUCHER_INVALID");
    }
    return v;
  }

  private Object init(Customer c, JsonObject b, Session s) {
    Supplier sup = supplier(str(b, "supplierId"));
    boolean[] changed = {false};
    Map<Product, Integer> lines = lines(sup, b.getAsJsonArray("order"), changed);
    c.cart.keySet().removeIf(sku -> products.get(sku).supplierId.equals(sup.id_supplier));
    lines.forEach((p, n) -> c.cart.put(p.source_sku, n));
    s.supplierId = sup.id_supplier;
    Totals t = totals(c, sup, lines, null);
    if (t.subtotal() < sup.min_order_total) {
      throw new Fail(400, "GRAND_TOTAL_BELLOW_MINIMUM", itemsJson(lines));
    }
    String notice = changed[0] ? "ITEM_COUNT_CHANGED_AFTER_RECALCULATION"
        : Math.abs(t.subtotal() - Double.parseDouble(str(b, "grandTotal").replace(',', '.'))) >= 0.01
        ? "GRAND_TOTAL_CHANGED_AFTER_RECALCULATION" : null;
    return map("order", map("items", itemsJson(lines), "subtotal", t.subtotal(), "shipping_amount", t.shipping(),
            "totalPfand", t.pfand(), "grandTotal", t.grand()),
        "customer", map("address", addresses(c, sup), "payment", cards(c)),
        "paymentMethods", seed.get("paymentMethods"),
        "messages", notice == null ? null : map("notice", notice));
  }

  /** The supplier's free one-hour slots: opening hours over the next days, from now plus the lead time, not full. */
  private List<ZonedDateTime> slots(Supplier sup) {
    JsonObject d = seed.getAsJsonObject("delivery");
    ZonedDateTime earliest = ZonedDateTime.now().plusHours(d.get("leadHours").getAsInt());
    List<ZonedDateTime> out = new ArrayList<>();
    for (int day = 0; day < d.get("days").getAsInt(); day++) {
      for (int h = d.get("openHour").getAsInt(); h < d.get("closeHour").getAsInt(); h++) {
        ZonedDateTime start = LocalDate.now().plusDays(day).atTime(h, 0).atZone(ZoneId.systemDefault());
        if (!start.isBefore(earliest) && bookings.getOrDefault(slotId(sup, start), 0) < d.get("capacity").getAsInt()) {
          out.add(start);
        }
      }
    }
    return out;
  }

  private static String slotId(Supplier sup, ZonedDateTime start) {
    return sup.id_supplier + "_" + start.format(DateTimeFormatter.ofPattern("yyyyMMddHH"));
  }

  private Object delivery(Customer c, Supplier sup, int addressId, Session s) {
    Address a = address(c, addressId);
    s.supplierId = sup.id_supplier;
    if (!sup.areas.contains(a.postcode)) {
      return List.of();
    }
    return slots(sup).stream().map(z -> map("timeSlotId", slotId(sup, z), "date", iso(z.truncatedTo(ChronoUnit.DAYS)),
        "time", (z.format(HOUR) + " - " + z.plusHours(1).format(HOUR)).toLowerCase(Locale.ROOT))).toList();
  }

  private Object summary(Customer c, JsonObject b) {
    Supplier sup = supplier(str(b, "supplierId"));
    Map<Product, Integer> lines = cartLines(c, sup);
    Totals t = totals(c, sup, lines, voucher(c, str(b, "couponCode"), totals(c, sup, lines, null).subtotal()));
    return map("grandTotal", t.grand(), "shipping_amount", t.shipping());
  }

  private Object voucher(Customer c, JsonObject b) {
    Supplier sup = supplier(str(b, "supplierId"));
    Map<Product, Integer> lines = cartLines(c, sup);
    Voucher v = voucher(c, str(b, "couponCode"), totals(c, sup, lines, null).subtotal());
    if (v == null) {
      throw new Fail(400, "VOUCHER_INVALID");
    }
    Totals t = totals(c, sup, lines, v);
    return map("grandTotal", t.grand(), "couponCode", v.code, "couponMoneyValue", t.discount());
  }

  // ---- orders -------------------------------------------------------------------------------

  /**
   * Places a card or PayPal order. A card is charged at once through Backend.paymentApprover; a
   * PayPal order waits as preauth_pending for the PayPal page's answer.
   */
  private Object placeOrder(Customer c, JsonObject b) {
    Supplier sup = supplier(str(b, "supplierId"));
    Address ship = c.addresses.stream().filter(a -> a.id_customer_address == b.get("shippingAddress").getAsInt())
        .findFirst().orElse(null);
    Address bill = c.addresses.stream().filter(a -> a.id_customer_address == b.get("billingAddress").getAsInt())
        .findFirst().orElse(null);
    if (ship == null || !sup.areas.contains(ship.postcode)) {
      throw new Fail(400, "INVALID_SHIPPING_ADDRESS");
    }
    if (bill == null) {
      throw new Fail(400, "INVALID_BILLING_ADDRESS");
    }
    Map<Product, Integer> lines = lines(sup, b.getAsJsonArray("order"), new boolean[1]);
    double subtotal = totals(c, sup, lines, null).subtotal();
    if (subtotal < sup.min_order_total) {
      throw new Fail(400, "GRAND_TOTAL_BELLOW_MINIMUM", itemsJson(lines));
    }
    ZonedDateTime slot = slots(sup).stream().filter(z -> slotId(sup, z).equals(str(b, "timeSlotId"))).findFirst()
        .orElseThrow(() -> new Fail(400, "ORDER_SHOPPERPLANNING_FAILURE"));
    Voucher v = voucher(c, str(b, "voucher"), subtotal);
    Totals t = totals(c, sup, lines, v);
    boolean paypal = "paypal".equalsIgnoreCase(str(b, "cc_type"));
    String method = "PayPal";
    if (!paypal) {
      String cardId = str(b, "card_id");
      Card card = cardId != null ? c.cards.stream().filter(k -> k.id.equals(cardId)).findFirst().orElse(null)
          : decrypt(String.valueOf(str(b, "encrypted_data")), str(b, "cc_type"));
      if (card == null || expired(card) || !Backend.paymentApprover.test(payment("card", t.grand(), card))) {
        throw new Fail(400, "ORDER_PAYMENT_FAILURE");
      }
      method = card.cc_type;
    }
    Order o = order(c, sup, lines, t, ship, bill, slot, method);
    o.coupon = v == null ? "" : v.code;
    o.instructions = str(b, "deliveryInstructions");
    o.newsletter = b.has("newsletterSuscribe") && b.get("newsletterSuscribe").getAsBoolean();
    if (paypal) {
      o.status = "preauth_pending";
      o.paypalToken = newToken();
      return map("redirect_url", base + "paypal/approve?token=" + o.paypalToken);
    }
    settle(o);
    return map("id_sales_order", o.number);
  }

  /** What the payment hook sees: the method, the amount to charge and, for cards, the card fields. */
  private static Map<String, Object> payment(String method, double amount, Card card) {
    Map<String, Object> out = map("method", method, "amount", amount);
    if (card != null) {
      out.putAll(map("card_id", card.id, "cc_type", card.cc_type, "number", card.number, "holderName", card.holderName,
          "expiryMonth", card.expiryMonth, "expiryYear", card.expiryYear));
    }
    return out;
  }

  /** Records an order with item and address snapshots and books its slot. */
  private Order order(Customer c, Supplier sup, Map<Product, Integer> lines, Totals t, Address ship, Address bill,
      ZonedDateTime slot, String method) {
    Order o = new Order();
    o.number = nextOrder++;
    o.customer = c;
    o.supplier = sup;
    o.status = "exportable";
    o.created = ZonedDateTime.now();
    o.slot = slot;
    o.slotId = slotId(sup, slot);
    o.paymentMethod = method;
    o.coupon = "";
    o.subtotal = t.subtotal();
    o.shipping = t.shipping();
    o.pfand = t.pfand();
    o.discount = t.discount();
    o.grandTotal = t.grand();
    o.shipTo = snapshot(ship);
    o.billTo = snapshot(bill);
    lines.forEach((p, n) -> o.items.add(item(p, n)));
    bookings.merge(o.slotId, 1, Integer::sum);
    orders.add(o);
    return o;
  }

  /** A paid order: its supplier's lines leave the cart, and the supplier and newsletter choice stick to the customer. */
  private void settle(Order o) {
    o.status = "exportable";
    o.customer.cart.keySet().removeIf(sku -> products.get(sku).supplierId.equals(o.supplier.id_supplier));
    o.customer.fk_supplier = o.supplier.id_supplier;
    if (o.newsletter) {
      o.customer.newsletter = true;
    }
  }

  private static OrderAddress snapshot(Address a) {
    OrderAddress o = new OrderAddress();
    o.address = a.address1 + (a.address2 == null || a.address2.isEmpty() ? "" : ", " + a.address2);
    o.postcode = a.postcode;
    o.city = a.city;
    return o;
  }

  private Item item(Product p, int quantity) {
    Item i = new Item();
    i.source_sku = p.source_sku;
    i.name = p.name;
    i.brand = p.brand;
    i.net_weight_value = p.net_weight_value;
    i.net_weight_label = p.net_weight_label;
    i.image = base + "img/" + p.source_sku;
    i.quantity = quantity;
    i.max_articles = p.max_articles;
    i.price = p.price;
    return i;
  }

  private Order paypalOrder(String token) {
    return orders.stream().filter(o -> token != null && token.equals(o.paypalToken)).findFirst()
        .orElseThrow(() -> new Fail(400, "ORDER_PAYMENT_FAILURE"));
  }

  /** The PayPal stand-in page the app's WebView opens: approve or cancel, both leading to the return URL. */
  private Reply paypalPage(String token) {
    Order o = paypalOrder(token);
    String back = base + "order/paypal/return?token=" + token + "&result=";
    // Unlike PayPal's own approval page, this one asks for no sign-in and moves no money: it only
    // shows the order number, supplier and amount, and whichever of its two links is followed
    // decides the result that paypalReturn receives.
    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>PayPal</title></head><body>"
        + "<h1>PayPal (payment stand-in)</h1><p>Order " + o.number + ", " + o.supplier.name_company + ": "
        + String.format(Locale.ROOT, "%.2f", o.grandTotal) + " " + seed.getAsJsonObject("currency").get("iso").getAsString()
        + "</p><p><a id=\"approve\" href=\"" + back + "approved\">Pay now</a></p>"
        + "<p><a id=\"cancel\" href=\"" + back + "cancel\">Cancel and return</a></p></body></html>";
    return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * The return from the PayPal page. Paid only when the user approved and Backend.paymentApprover
   * accepts; otherwise the order is cancelled and its slot freed. A paid order answers again alike.
   */
  private Object paypalReturn(String token, String result) {
    Order o = paypalOrder(token);
    if (o.status.equals("preauth_pending")) {
      if ("approved".equals(result) && Backend.paymentApprover.test(payment("paypal", o.grandTotal, null))) {
        settle(o);
      } else {
        o.status = "canceled";
        bookings.merge(o.slotId, -1, Integer::sum);
      }
    }
    if (o.status.equals("canceled")) {
      throw new Fail(400, "ORDER_PAYMENT_FAILURE");
    }
    return map("id_sales_order", o.number);
  }

  /** exportable turns exported two hours before the slot and delivered once the slot is over. */
  private static String status(Order o) {
    ZonedDateTime now = ZonedDateTime.now();
    if (!o.status.equals("exportable")) {
      return o.status;
    }
    return now.isAfter(o.slot.plusHours(1)) ? "delivered" : now.isAfter(o.slot.minusHours(2)) ? "exported" : "exportable";
  }

  private Object ordersJson(Customer c) {
    List<Object> current = new ArrayList<>();
    List<Object> previous = new ArrayList<>();
    for (Order o : orders) {
      if (o.customer == c) {
        String status = status(o);
        (status.equals("exportable") || status.equals("exported") ? current : previous).add(map("order_nr", o.number,
            "status", status, "supermarket", o.supplier.name_company, "isSupplierActive", o.supplier.active,
            "supplierId", o.supplier.id_supplier, "pfand", o.pfand, "subtotal", o.subtotal, "shipping_amount", o.shipping,
            "coupon_code", o.coupon, "coupon_money_value", o.discount, "grand_total", o.grandTotal,
            "tax_amount", round(o.grandTotal / 11), "customer_first_name", c.first_name, "customer_last_name", c.last_name,
            "created_at", iso(o.created), "delivery_datetime", iso(o.slot), "delivery_instructions", o.instructions,
            "payment_method", o.paymentMethod, "address_shipping", o.shipTo, "address_billing", o.billTo,
            "item_collection", o.items));
      }
    }
    return map("ordersCurrent", current, "ordersPrevious", previous);
  }

  /** The items of an order that can still be bought, at today's price and limit. */
  private Object reorder(Customer c, int number) {
    Order o = orders.stream().filter(x -> x.customer == c && x.number == number).findFirst()
        .orElseThrow(() -> new Fail(404, "ORDER_NOT_FOUND"));
    List<Item> items = new ArrayList<>();
    for (Item i : o.items) {
      Product p = products.get(i.source_sku);
      if (p.active) {
        items.add(item(p, Math.min(i.quantity, p.max())));
      }
    }
    return items;
  }

  /** The supplier's active products the customer has received in orders, most recent order first. */
  private Object previousProducts(Customer c, Supplier sup, Map<String, String> q) {
    LinkedHashSet<Product> bought = new LinkedHashSet<>();
    orders.stream().filter(o -> o.customer == c && o.supplier == sup && !o.status.equals("canceled")
            && !o.status.equals("preauth_pending"))
        .sorted(Comparator.comparing((Order o) -> o.created).reversed())
        .forEach(o -> o.items.forEach(i -> bought.add(products.get(i.source_sku))));
    return map("product", slice(bought.stream().filter(p -> p.active).toList(), q));
  }

  // ---- helpers ------------------------------------------------------------------------------

  private static String newToken() {
    return new BigInteger(128, RANDOM).toString(36);
  }

  private static double round(double v) {
    return Math.round(v * 100) / 100.0;
  }

  private static String iso(ZonedDateTime t) {
    return t.format(ISO);
  }

  private static String str(JsonObject o, String key) {
    return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
  }

  /** A JSON object from key, value pairs; null values are left out, as Gson leaves them out. */
  static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) {
      if (kv[i + 1] != null) {
        m.put((String) kv[i], kv[i + 1]);
      }
    }
    return m;
  }

  private static Reply json(int status, Object body) {
    return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
  }
}
