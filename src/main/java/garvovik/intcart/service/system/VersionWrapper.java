/*
 * Top-level response object of the force update call, holding the Version.
 */
package garvovik.intcart.service.system;

public class VersionWrapper {

    private Version version;

    public Version getVersion() {
        return version;
    }

}
