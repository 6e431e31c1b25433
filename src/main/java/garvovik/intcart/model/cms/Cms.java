/*
 * Groups the app's CMS content parsed by Gson from one JSON object, with each field bound to its
 * app_* key through @SerializedName. A field stays null when its key is absent from the response.
 */
package garvovik.intcart.model.cms;

import com.google.gson.annotations.SerializedName;

public class Cms {
    @SerializedName("app_terms_and_conditions")
    private TemplateCms termsCond;
    @SerializedName("app_privacy-policy")
    private TemplateCms privacy;
    @SerializedName("app_about-us")
    private TemplateCms about;
    /**
     * Unlike the other entries, app_imprint is parsed into structured contact fields instead of a
     * TemplateCms text.
     */
    @SerializedName("app_imprint")
    private ContactCms contactCms;
    @SerializedName("app_faq")
    private TemplateCms appFaq;
    @SerializedName("app_referral")
    private TemplateCms referal;


    public TemplateCms getTermsCond() {
        return termsCond;
    }

    public TemplateCms getPrivacy() {
        return privacy;
    }

    public TemplateCms getAbout() {
        return about;
    }

    public ContactCms getContactCms() {
        return contactCms;
    }

    public TemplateCms getAppFaq() {
        return appFaq;
    }

    public TemplateCms getReferal() {
        return referal;
    }
}
