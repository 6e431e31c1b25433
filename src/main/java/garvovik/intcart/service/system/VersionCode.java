/*
 * One environment's entry in the version JSON, carrying its minimum version string from
 * "min_version".
 */
package garvovik.intcart.service.system;

import com.google.gson.annotations.SerializedName;

public class VersionCode {

    @SerializedName("min_version")
    private String minVersion;

    public String getMinVersion() {
        return minVersion;
    }
}
