/*
 * Asks order/reorder for the items of a past order. It passes the order number as the orderNumber
 * parameter and expects a list of OrderItem.
 */
package garvovik.intcart.service.order;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.order.OrderItem;

public class ReorderREST extends RESTService<Integer, List<OrderItem>, Void> {
	
	@Override
	public String url(Integer data) {
		return Config.BASE_URL + "order/reorder";
	}
	
	@Override
	public Map<String, String> params(Integer data) {
		Map<String, String> param = new HashMap<String, String>();
		// Integer.toString unboxes the argument, so a null order number throws
		// NullPointerException here.
		param.put("orderNumber", Integer.toString(data));
		return param;
	}

}
