/* Stand-in for the hurl URI-building library: not the real library. A working query-string
 * builder. */
package hurl.build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Collects name/value pairs, in the order added, as an encoded query string.
 */
public class QueryBuilder {

  private final StringBuilder query = new StringBuilder();

  private QueryBuilder() {
  }

  public static QueryBuilder create() {
    return new QueryBuilder();
  }

  /**
   * Adds name=value with both parts percent-encoded as UTF-8 (a space becomes %20); a null value
   * adds the name alone.
   */
  public QueryBuilder addParam(String name, String value) {
    if (query.length() > 0) {
      query.append('&');
    }
    query.append(encode(name));
    if (value != null) {
      query.append('=').append(encode(value));
    }
    return this;
  }

  /**
   * The encoded query, without the leading '?'.
   */
  String build() {
    return query.toString();
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
