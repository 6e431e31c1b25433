/*
 * Holds company and contact details from the imprint entry of the CMS response, with a nested
 * AddressCms for the postal address. Gson reads the renamed fields from the keys companyname,
 * working_hours and ABN, and the rest from keys matching their own names. Only getters are
 * offered.
 */
package garvovik.intcart.model.cms;

import com.google.gson.annotations.SerializedName;

public class ContactCms {
    @SerializedName("companyname")
    private String companyName;
    private AddressCms address;
    private String email;
    private String phone;
    @SerializedName("working_hours")
    private String workingHours;
    /**
     * The JSON key is upper-case ABN, and the getter keeps that spelling as getABN.
     */
    @SerializedName("ABN")
    private String abn;

    @Override
    public String toString() {
        // The nested address is printed through AddressCms's own toString.
        return "InformationCms{" +
                "companyName='" + companyName + '\'' +
                ", address=" + address +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", workingHours='" + workingHours + '\'' +
                ", ABN='" + abn + '\'' +
                '}';
    }

    public String getCompanyName() {
        return companyName;
    }

    public AddressCms getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public String getABN() {
        return abn;
    }
}
