/*
 * Fetches the CMS content once and keeps it in the static Config.cms, with no listener to notify.
 * Readers of that field must expect null.
 */
package garvovik.intcart.controller;

import java.sql.SQLException;

import garvovik.common.listener.service.ServiceAsyncListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.model.cms.Cms;
import garvovik.intcart.service.cms.CmsREST;

public class CMSBusinness {

    public static void getCMS() {
        new CmsREST().execute(null, new ServiceAsyncListener<Cms>(null) {
            @Override
            public Cms onSuccessBackground(Cms cms, Boolean isCashed) throws SQLException {
                Config.cms = cms;
                return cms;
            }

            @Override
            public void onSuccessUi(Cms object) {
            }

            @Override
            public void onFailure(Failure errorObject) {
                // A failed fetch clears any earlier content rather than keeping it.
                Config.cms = null;
            }
        });
    }
}
