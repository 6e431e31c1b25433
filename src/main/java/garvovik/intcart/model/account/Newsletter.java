/*
 * Holds only the subscription flag read by User.isSuscribed.
 */
package garvovik.intcart.model.account;

public class Newsletter {

    private boolean isSubscribed;

    public Newsletter() {
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

}
