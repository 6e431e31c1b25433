/*
 * Holds a first and last name, set once in the constructor, for Gson to turn into a JSON request
 * body.
 */
package garvovik.intcart.service.account.password;

import com.google.gson.annotations.SerializedName;

/**
 * Body for PatchUsernameREST, with the same keys the User model reads.
 */
public class UsernameParam {
    /**
     * Without this annotation, Gson would write the key as "firstName".
     */
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;

    public UsernameParam(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
