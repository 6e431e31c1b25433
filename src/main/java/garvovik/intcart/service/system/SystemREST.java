/*
 * Parameterless call to the system endpoint returning SystemData; only the URL is overridden, and
 * the rest comes from RESTService.
 */
package garvovik.intcart.service.system;

import garvovik.common.restservice.RESTService;
import garvovik.intcart.Config;
import garvovik.intcart.model.system.SystemData;

public class SystemREST extends RESTService<Void, SystemData,Void> {

    @Override
    public String url(Void params) {
        return Config.BASE_URL + "system/";
    }
    
}
