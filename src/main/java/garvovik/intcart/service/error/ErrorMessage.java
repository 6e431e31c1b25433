/*
 * Wraps the Error under the messages key; DateTimeREST, InitCheckOutREST and CheckOrderREST name
 * it as a type argument.
 */
package garvovik.intcart.service.error;

public class ErrorMessage {

    private Error messages;

    public Error getMessages() {
        return messages;
    }

}
