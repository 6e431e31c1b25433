package garvovik.common.restservice;

/**
 * Example: By default RESTService uses JSON, to modify that override the method dataType.
 *
 * @Override public HttpDataType dataType() {
 * return HttpDataType.STRING;
 * }
 *
 */
public enum HttpDataType {
    STRING,
    /**
     * The default, and getParser also uses the JSON parser for STRING and XML.
     */
    JSON,
    XML
}
