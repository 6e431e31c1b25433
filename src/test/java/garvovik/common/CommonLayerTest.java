/*
 * Drives the shared service layer end to end against a JDK HttpServer on a free local port.
 * LocalREST points a RESTService at one of three server paths, and Probe records the listener
 * callbacks in the order they arrive. call() waits on the main looper until "finish" is recorded,
 * and each test then checks parsing, error bodies, URL queries, caching by seconds and the DAOs'
 * refusal to run on the main thread. The server is shared by every test in the class, and so are
 * its hit counter and its last seen query.
 */
package garvovik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.RESTService;
import garvovik.common.restservice.error.Failure;
import garvovik.common.task.DatabaseTask;
import garvovik.common.util.ReflectionUtil;
import garvovik.intcart.AppTest;
import garvovik.intcart.database.dao.CategoryDao;
import garvovik.intcart.database.dao.ProductDao;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.model.supermarket.category.ChildrenCategory;
import garvovik.intcart.model.system.SystemData;
import garvovik.intcart.service.error.ErrorMessage;

/**
 * The common layer as the app uses it: a RESTService answered through Volley by a local HTTP server,
 * the response cache, and the DAOs' main-thread rule.
 */
public class CommonLayerTest extends AppTest {

  /**
   * Static so that LocalREST.url() can read the port the server was given at start.
   */
  private static HttpServer server;
  /**
   * Counts every request to /counted; only the caching test uses that path, so its asserted counts
   * start from zero.
   */
  private static final AtomicInteger countedHits = new AtomicInteger();
  /**
   * Volatile because the server's handler thread writes it and the test thread reads it.
   */
  private static volatile String query;

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/system", ex -> {
      query = ex.getRequestURI().getRawQuery();
      // Each request to /system stores the raw query before answering, which lets the URL test
      // check what was actually sent.
      answer(ex, 200, "{\"currency\":{\"iso\":\"AUD\",\"symbol\":\"$\"},\"publicKey\":\"1|AB\"}");
    });
    server.createContext("/refused", ex -> answer(ex, 401, "{\"messages\":{\"error\":\"Wrong password\"}}"));
    // The body carries the running hit count as publicKey, so a cached answer shows an earlier
    // number than a live one would.
    server.createContext("/counted", ex -> answer(ex, 200, "{\"publicKey\":\"" + countedHits.incrementAndGet() + "\"}"));
    server.start();
  }

  @AfterClass
  public static void stopServer() {
    server.stop(0);
  }

  private static void answer(HttpExchange ex, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json");
    // The length passed is the UTF-8 byte count, not the character count, so multibyte text would
    // still be framed correctly.
    ex.sendResponseHeaders(status, bytes.length);
    // Closing the body stream ends the exchange; without it the client would wait for more bytes.
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** A service of the app's form, on the local server. */
  static class LocalREST extends RESTService<Void, SystemData, ErrorMessage> {
    final String path;
    final int cacheSecs;

    LocalREST(String path, int cacheSecs) {
      this.path = path;
      this.cacheSecs = cacheSecs;
    }

    @Override
    public String url(Void params) {
      // Built on each call from the bound port, because the port is only known once the server
      // starts.
      return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public Integer cacheSecs() {
      // Tests pass 0 where they expect a live answer every time and 1 where they check the cache
      // lifetime.
      return cacheSecs;
    }
  }

  /** Records the callbacks in order, as a screen's listener sees them. */
  static class Probe extends ServiceListener<SystemData> {
    final List<String> events = new ArrayList<>();
    SystemData result;
    Failure failure;

    @Override
    public void onResponse(SystemData response, Boolean fromCache) {
      // Recorded before super.onResponse, so it lands ahead of "success" in the asserted order
      // start, live or cached, success, finish.
      events.add(fromCache ? "cached" : "live");
      super.onResponse(response, fromCache);
    }

    @Override
    public void onStart() {
      events.add("start");
    }

    @Override
    public void onSuccessUi(SystemData response) {
      result = response;
      events.add("success");
    }

    @Override
    public void onFailure(Failure failure) {
      this.failure = failure;
      events.add("failure");
    }

    @Override
    public void onFinish() {
      events.add("finish");
    }
  }

  private static Probe call(LocalREST service) {
    Probe probe = new Probe();
    // Params are null because the service's parameter type is Void.
    service.execute(null, probe);
    waitUntil("the answer of " + service.path, () -> probe.events.contains("finish"));
    // The short settle after "finish" runs anything still posted, so a stray extra callback would
    // appear in the asserted list.
    settle(100);
    return probe;
  }

  @Test
  public void answerIsParsedIntoTheModelAndAnErrorBodyIntoTheErrorType() {
    Probe ok = call(new LocalREST("/system", 0));
    assertEquals(Arrays.asList("start", "live", "success", "finish"), ok.events);
    assertEquals("$", ok.result.getCurrency().getSymbol());
    assertEquals("1|AB", ok.result.getPublicKey());

    Probe refused = call(new LocalREST("/refused", 0));
    // A refused call records neither "live" nor "cached": onResponse is not reached, and the 401
    // body is parsed into ErrorMessage instead.
    assertEquals(Arrays.asList("start", "failure", "finish"), refused.events);
    assertEquals(401, refused.failure.getHttpStatus());
    assertEquals("Wrong password", ((ErrorMessage) refused.failure.getResponseObject()).getMessages().getError());
  }

  /** A cancelable service written in place (an anonymous class) is sent, its URL's query kept beside its params. */
  @Test
  public void anonymousCancelableServiceKeepsItsUrlQuery() {
    // An anonymous subclass of LocalREST. Its path already carries a=1, and params() adds b=2; the
    // server must see a=1&b=2, the URL's own query first.
    Probe probe = call(new LocalREST("/system?a=1", 0) {
      @Override
      public Boolean isCancelable() {
        return true;
      }

      @Override
      public Map<String, String> params(Void params) {
        return Collections.singletonMap("b", "2");
      }
    });
    assertEquals(Arrays.asList("start", "live", "success", "finish"), probe.events);
    assertEquals("a=1&b=2", query);
  }

  /**
   * Exists only for its generic return type T[], whose component is a type variable bounded by
   * Object.
   */
  static <T> T[] typeVariableArray() {
    return null;
  }

  @Test
  public void arrayOfATypeVariableHasARawClass() throws Exception {
    Type type = CommonLayerTest.class.getDeclaredMethod("typeVariableArray").getGenericReturnType();
    // With T bounded by Object, the raw class of T[] is expected to be Object[].
    assertEquals(Object[].class, ReflectionUtil.getRawClass(type));
  }

  @Test
  public void cachedAnswerServedWithinItsSecondsAndNotAfter() throws Exception {
    Probe first = call(new LocalREST("/counted", 1));
    // Within the one-second lifetime the second call is answered from the cache: the server count
    // stays 1, and both calls read the same key.
    Probe second = call(new LocalREST("/counted", 1));
    assertEquals(Arrays.asList("start", "cached", "success", "finish"), second.events);
    assertEquals(first.result.getPublicKey(), second.result.getPublicKey());
    assertEquals(1, countedHits.get());

    // 1100 ms passes the 1-second lifetime, so the third call must reach the server, which then
    // answers with count 2.
    Thread.sleep(1100);
    Probe third = call(new LocalREST("/counted", 1));
    assertEquals(Arrays.asList("start", "live", "success", "finish"), third.events);
    assertEquals("2", third.result.getPublicKey());
  }

  @Test
  public void daoWorksOffTheMainThreadAndIsRefusedOnIt() throws Exception {
    final CategoryDao dao = new CategoryDao();
    try {
      // The test body runs on Robolectric's main thread, so this read must throw the DAO's
      // RuntimeException with its exact message.
      dao.selectById("fruit-t");
      fail("database read on the main thread");
    } catch (RuntimeException expected) {
      assertEquals("No Database stuff on the main thread please", expected.getMessage());
    }

    // Every category helper sets parent "shop-t", the root's own id included. Fruit has sort 1 and
    // Bread sort 0.
    final Category root = category("shop-t", 0, "Shop", Arrays.asList(new ChildrenCategory("fruit-t"), new ChildrenCategory("bread-t")));
    final Category fruit = category("fruit-t", 1, "Fruit", null);
    final Category bread = category("bread-t", 0, "Bread", null);
    final List<String> read = new ArrayList<>();
    // The listener runs after dbOperation, so its two names follow the two entries dbOperation
    // adds itself.
    new DatabaseTask<Void, List<Category>>(new BusinessDatabaseListener<List<Category>>() {
      @Override
      public void onDatabaseSuccess(List<Category> children) {
        for (Category child : children) {
          read.add(child.getName());
        }
      }
    }) {
      @Override
      protected List<Category> dbOperation(Void... params) throws SQLException {
        dao.createOrUpdate(Arrays.asList(root, fruit, bread));
        // Renaming and saving again updates the stored row, and the children read afterwards carry
        // the new name.
        fruit.setName("Fruit & veg");
        dao.createOrUpdate(fruit);
        List<Category> children = dao.getChildren("shop-t");
        // The children list was already read, so deleting the rows does not empty it, while the
        // later lookup by id finds nothing and yields "null".
        dao.delete(Arrays.asList(root, fruit, bread));
        read.add(String.valueOf(dao.selectById("shop-t")));
        // An empty id list gives an empty product list, which String.valueOf shows as "[]".
        read.add(String.valueOf(new ProductDao().getProducts(new ArrayList<String>())));
        return children;
      }
    }.execute();
    // Four entries in all: "null" and "[]" from the background work, then one name for each of the
    // two children.
    waitUntil("the database task", () -> read.size() == 4);
    // Bread comes before Fruit & veg, matching their sort values 0 and 1 rather than the order
    // they were saved in.
    assertEquals(Arrays.asList("null", "[]", "Bread", "Fruit & veg"), read);
  }

  private static Category category(String id, int sort, String name, List<ChildrenCategory> children) {
    Category category = new Category();
    category.setCategoryId(id);
    category.setName(name);
    category.setParent("shop-t");
    category.setSort(sort);
    category.setChildren(children);
    return category;
  }
}
