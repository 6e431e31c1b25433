/* Stand-in for the hurl URI-building library: not the real library. A working URI builder that
 * puts a query on a given URI. */
package hurl.build;

import java.net.URI;

/**
 * Starts from a URI string and replaces its query with the one set.
 */
public class UriBuilder {

  private final URI base;
  private QueryBuilder query;

  private UriBuilder(URI base) {
    this.base = base;
  }

  /**
   * Parses the URI; throws IllegalArgumentException when it is not a valid URI.
   */
  public static UriBuilder create(String uri) {
    return new UriBuilder(URI.create(uri));
  }

  public UriBuilder setQuery(QueryBuilder queryBuilder) {
    this.query = queryBuilder;
    return this;
  }

  /**
   * The base URI with its query replaced by the query set (kept as it was when none is set); the
   * fragment stays.
   */
  public URI build() {
    StringBuilder uri = new StringBuilder();
    if (base.getScheme() != null) {
      uri.append(base.getScheme()).append(':');
    }
    if (base.getRawAuthority() != null) {
      uri.append("//").append(base.getRawAuthority());
    }
    if (base.getRawPath() != null) {
      uri.append(base.getRawPath());
    }
    String rawQuery = query != null ? query.build() : base.getRawQuery();
    if (rawQuery != null && !rawQuery.isEmpty()) {
      uri.append('?').append(rawQuery);
    }
    if (base.getRawFragment() != null) {
      uri.append('#').append(base.getRawFragment());
    }
    return URI.create(uri.toString());
  }
}
