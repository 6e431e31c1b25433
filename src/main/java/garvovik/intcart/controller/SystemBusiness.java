/*
 * Fetches system data and the force-update version from REST services, neither of which takes a
 * request parameter, and passes the outcome to the caller's listener.
 */
package garvovik.intcart.controller;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.model.system.SystemData;
import garvovik.intcart.service.system.ForceUpdateREST;
import garvovik.intcart.service.system.SystemREST;
import garvovik.intcart.service.system.Version;
import garvovik.intcart.service.system.VersionWrapper;

public class SystemBusiness {
	
	public static void retrieveSystem(BusinessBackendListenerI<SystemData> listener) {
		new SystemREST().execute(null, new ServiceListener<SystemData>(listener){
			@Override
			public void onSuccessUi(SystemData system) {
				// Stored in Config before the listener runs, so code that reacts to success can
				// already read the new system data from Config.
				Config.setSystemData(system);
				ListenerUtil.success(listener, system);
				ListenerUtil.finish(listener);
			}
			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}
	
	public static void forceUpdate(BusinessBackendListener<Version> listener) {
		new ForceUpdateREST().execute(null, new ServiceListener<VersionWrapper>(listener){
			@Override
			public void onSuccessUi(VersionWrapper object) {
				// The listener receives only the Version inside the wrapper, not the wrapper
				// itself.
				ListenerUtil.success(listener, object.getVersion());
				ListenerUtil.finish(listener);
			}
			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}

}
