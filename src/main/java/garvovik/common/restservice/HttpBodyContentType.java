package garvovik.common.restservice;

/**
 * Example: By default RESTService uses JSON, to modify that override the method bodyContent.
 *
 * @Override public HttpBodyContentType bodyContent() {
 * return HttpBodyContentType.APPLICATION_JSON;
 * }
 *
 */
public enum HttpBodyContentType {
    /**
     * RESTService.bodyContent returns APPLICATION_JSON unless a subclass overrides it.
     */
    APPLICATION_JSON,
    X_WWW_FORM_URLENCODED,
    MULTIPART_FORMDATA;
}
