/*
 * Runs the example site against a freshly dropped and recreated meals_test schema, and drives it
 * over HTTP with one cookie-keeping client per user name. Subclasses call sql to set up and check
 * rows, get, post and send for requests, and addMeal or signUp for the common meal steps. The
 * server and schema are static and shared by every test in a class, while the mail buffer is per
 * test instance.
 */
package meals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import site.ExampleSite;

// Starts the example site on a fresh schema and talks to it over HTTP, one session per user.
abstract class SiteTest {
  /**
   * stringtype=unspecified makes the PostgreSQL driver send string parameters untyped, so the
   * server infers their types.
   */
  static final String URL = "jdbc:postgresql://localhost:5432/test?user=postgres&stringtype=unspecified";
  static Server s_server;
  static String s_base;
  /**
   * Each user gets their own client and CookieManager, so a session cookie set for one user is
   * never sent for another.
   */
  private HashMap<String,HttpClient> m_clients = new HashMap<>();
  private PrintStream m_stdout = System.out;
  /**
   * Standard output is redirected here for each test, so whatever the site prints, such as mail,
   * can be searched.
   */
  ByteArrayOutputStream m_mail = new ByteArrayOutputStream();

  @BeforeAll
  static void start() throws Exception {
    // Both statements run in one execute call, so each test class starts from an empty schema.
    sql("DROP SCHEMA IF EXISTS meals_test CASCADE; CREATE SCHEMA meals_test");
    // The property is set before the first start so that the site connects to the test schema.
    System.setProperty("db.url", URL + "&currentSchema=meals_test");
    restart();
  }

  static void restart() throws Exception {
    if (s_server != null)
      s_server.stop();
    // Port 0 lets the system pick a free port. The actual port is then read back from the first
    // connector to build s_base.
    s_server = ExampleSite.start(0);
    // s_base must be rebuilt after each restart, because the new server may get a different port.
    s_base = "http://localhost:" + ((ServerConnector)s_server.getConnectors()[0]).getLocalPort();
  }

  @AfterAll
  static void stop() throws Exception {
    s_server.stop();
    s_server = null;
  }

  @BeforeEach
  void captureMail() {System.setOut(new PrintStream(m_mail, true));}

  @AfterEach
  void restoreStdout() {System.setOut(m_stdout);}

  // the first value that query selects in the test schema, or null
  static String sql(String query) throws SQLException {
    // Opens a new connection for each call, scoped to the test schema.
    try (Connection c = DriverManager.getConnection(URL + "&currentSchema=meals_test")) {
      var st = c.createStatement();
      // execute returns false for statements with no result set, such as INSERT without RETURNING,
      // so the result is null.
      if (!st.execute(query))
        return null;
      ResultSet rs = st.getResultSet();
      // Gives only the first column of the first row, as a string.
      return rs.next() ? rs.getString(1) : null;
    }
  }

  // name=value pairs, posted when method is POST
  HttpResponse<String> send(String user, String method, String path, String... params) throws Exception {
    HttpClient client = m_clients.computeIfAbsent(user, u -> HttpClient.newBuilder().cookieHandler(new CookieManager()).build());
    // Every request carries user_name first, followed by the caller's parameters.
    StringBuilder query = new StringBuilder("user_name=" + user);
    for (String param : params) {
      // The limit of 2 keeps any later '=' in the value. A parameter with no '=' fails here with
      // an array index error.
      String[] pair = param.split("=", 2);
      query.append('&').append(pair[0]).append('=').append(URLEncoder.encode(pair[1], StandardCharsets.UTF_8));
    }
    // Spaces in the path become %20. For GET the parameters go in the query string; otherwise the
    // URI carries none.
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(s_base + path.replace(" ", "%20") + (method.equals("GET") ? "?" + query : "")));
    if (method.equals("POST"))
      request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(query.toString()));
    return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  String get(String user, String path, String... params) throws Exception {
    HttpResponse<String> response = send(user, "GET", path, params);
    // The body is passed as the failure message, so a non-200 response shows what the site
    // returned.
    assertEquals(200, response.statusCode(), response.body());
    return response.body();
  }

  HttpResponse<String> post(String user, String path, String... params) throws Exception {
    return send(user, "POST", path, params);
  }

  // a meal added by ann, the cook, params before the defaults; returns its id
  String addMeal(String date, String... params) throws Exception {
    // The caller's parameters come first and the four defaults are appended after them, such as
    // the default menu soup and cook person 1.
    String[] all = Arrays.copyOf(params, params.length + 4);
    System.arraycopy(new String[] {"db_mode=ADD_FORM", "date=" + date, "menu=soup", "_owner_=1"}, 0, all, params.length, 4);
    assertEquals(200, post("ann", "/Views/Common Meals", all).statusCode());
    // The new meal's id is taken as the largest id in meal_events.
    return sql("SELECT max(id) FROM meal_events");
  }

  // opens the meal's form, then signs up with params
  HttpResponse<String> signUp(String user, String meal_id, String... params) throws Exception {
    get(user, "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + meal_id);
    // The caller's parameters come first and the relationship parameters are appended, after the
    // preceding get has opened the meal for this user's session.
    String[] all = Arrays.copyOf(params, params.length + 2);
    System.arraycopy(new String[] {"db_mode=ADD_FORM", "db_relationship=Common Meals"}, 0, all, params.length, 2);
    return post(user, "/Views/meal_people", all);
  }
}
