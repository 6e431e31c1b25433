/*
 * Wraps three supplier REST calls and passes each result or failure to the caller's listener.
 * Fetching the supplier list also stores a non-empty result in Config, and a successful newsletter
 * post sends a tracking event before success is reported.
 */
package garvovik.intcart.controller;

import java.util.List;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.model.supplier.SupplierWrapper;
import garvovik.intcart.service.supplier.DetailsParam;
import garvovik.intcart.service.supplier.NewsLetterParam;
import garvovik.intcart.service.supplier.NewsLetterREST;
import garvovik.intcart.service.supplier.SupplierDetailsREST;
import garvovik.intcart.service.supplier.SupplierREST;
import garvovik.intcart.util.tracking.TrackEvent;

public class SupplierBusiness {

	/**
	 * The url is handed straight to the request as its parameter.
	 */
	public static void retrieveSuppliers(String url, BusinessBackendListenerI<List<Supplier>> listener) {
		new SupplierREST().execute(url, new ServiceListener<SupplierWrapper>(listener){
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccessUi(SupplierWrapper object) {
				// Config is overwritten only with a non-null, non-empty list, so an empty response
				// keeps the previous suppliers there. The listener still receives whatever the
				// response held, null included.
				if (object.getSupplier() != null && object.getSupplier().size() != 0)Config.setSuppliers(object.getSupplier());
				ListenerUtil.success(listener, object.getSupplier());
				ListenerUtil.finish(listener);
			}
			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}
	
	public static void postNewsLetter(NewsLetterParam param, BusinessBackendListenerI<Void> listener){
		new NewsLetterREST().execute(param, new ServiceListener<Void>(listener){
			@Override
			public void onSuccessUi(Void object) {
				// The tracking event fires only after a successful post and before the listener is
				// told; the listener gets null as the Void result.
				TrackEvent.notify(param.getDeliveryAreaCode());
				ListenerUtil.success(listener, null);
				ListenerUtil.finish(listener);
			}
			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}
	
	public static void supplierDetails(DetailsParam param, BusinessBackendListenerI<Supplier> listener){
		new SupplierDetailsREST().execute(param, new ServiceListener<Supplier>(listener){
			@Override
			public void onSuccessUi(Supplier object) {
				ListenerUtil.success(listener, object);
				ListenerUtil.finish(listener);
			}
			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}
}
