package garvovik.intcart.model.cms;

/**
 * Company postal address of the imprint page; JSON keys are the field names.
 */
public class AddressCms {

    private String street;

    private String city;

    private String country;

    @Override
    public String toString() {
        return "AddressCms{" +
                "street='" + street + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                '}';
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
