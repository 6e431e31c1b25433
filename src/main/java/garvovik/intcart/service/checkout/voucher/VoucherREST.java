/*
 * POSTs the supplier id and coupon code as JSON to order/voucher/ and expects a Voucher back,
 * following the same pattern as the other checkout POST requests.
 */
package garvovik.intcart.service.checkout.voucher;

import garvovik.common.json.JsonParse;
import garvovik.common.restservice.HttpMethod;
import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.checkout.Voucher;

public class VoucherREST extends RESTService<VoucherParam, Voucher, Void> {

    @Override
    public String url(VoucherParam data) {
        return Config.BASE_URL + "order/voucher/";
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.POST;
    }

    @Override
    public String body(VoucherParam data) {
        return JsonParse.getJsonParser().toJson(data);
    }



}
