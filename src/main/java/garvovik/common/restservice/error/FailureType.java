/*
 * Three categories of failure: HTTP, database, and everything else.
 */
package garvovik.common.restservice.error;

public enum FailureType {
    HTTP_ERROR,
    DATABASE_ERROR,
    OTHER_ERROR
}
