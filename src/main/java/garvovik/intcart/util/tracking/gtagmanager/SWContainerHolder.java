/*
 * Holds one Tag Manager ContainerHolder in a static field; each set call replaces it.
 */
package garvovik.intcart.util.tracking.gtagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

public class SWContainerHolder {
    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder c) {
        containerHolder = c;
    }
}
