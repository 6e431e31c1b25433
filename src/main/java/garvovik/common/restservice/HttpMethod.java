package garvovik.common.restservice;

/**
  Example: By default RESTService uses the GET method, to modify that override the method method.
  <pre>
   &#64;Override
   public HttpMethod method() {
      return HttpMethod.POST;
   }
  </pre>
 */
public enum HttpMethod {
    /**
     * The default, and methodToString prints Volley's matching constants under these names.
     */
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
