/*
 * Gson target splitting orders into current and previous lists. Under Gson's default handling, a
 * list stays null when its key is missing from the reply.
 */
package garvovik.intcart.service.order;

import java.util.List;

import garvovik.intcart.model.order.Order;

public class OrderWrapper {

    private List<Order> ordersCurrent;
    private List<Order> ordersPrevious;

    public List<Order> getOrdersCurrent() {
        return ordersCurrent;
    }

    public List<Order> getOrdersPrevious() {
        return ordersPrevious;
    }

}
