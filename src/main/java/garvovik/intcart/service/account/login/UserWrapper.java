/*
 * Mirrors a reply whose user sits under the customer field, and getCustomer hands back that User
 * as stored.
 */
package garvovik.intcart.service.account.login;

import garvovik.intcart.model.account.User;

public class UserWrapper {
    private User customer;

    public User getCustomer() {
        return customer;
    }
}
