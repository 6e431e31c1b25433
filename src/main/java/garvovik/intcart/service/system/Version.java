/*
 * Holds the minimum app versions per build environment as read from JSON, and decides whether the
 * running app is too old. isForceUpdate picks the entry for the current Config environment and
 * compares it with the app's own version name.
 */
package garvovik.intcart.service.system;

import com.google.gson.annotations.SerializedName;

import garvovik.intcart.Config;
import garvovik.intcart.util.SWUtil;

public class Version {

    @SerializedName("com.garvovik.android")
    private VersionCode live;

    @SerializedName("com.garvovik.android.qa")
    private VersionCode qa;

    @SerializedName("com.garvovik.android.staging")
    private VersionCode stage;

    /**
     * Live, stage and QA each use their own entry, and any other environment falls back to the
     * live one. The chosen entry must be present, or getMinVersion is called on null.
     */
    public boolean isForceUpdate(){
        return Config.isLive()
                ? checkVersion(live.getMinVersion())
                : Config.isStage()
                    ? checkVersion(stage.getMinVersion())
                    : Config.isQA()
                        ? checkVersion(qa.getMinVersion())
                        : checkVersion(live.getMinVersion());
    }

    // Returns true when the current app version is below the given minimum version
    private boolean checkVersion(String minVersion){
        boolean result = true;

        // Both versions must have at least three dot-separated integer parts, and parts beyond the
        // third are ignored. A suffix such as "-beta" in a part throws NumberFormatException, and
        // fewer parts throw ArrayIndexOutOfBoundsException.
        String[] current = SWUtil.getVersionName().split("\\.");
        int firstCurrent = Integer.parseInt(current[0]);
        int secondCurrent = Integer.parseInt(current[1]);
        int thirdCurrent = Integer.parseInt(current[2]);
        String[] min = minVersion.split("\\.");
        int firstMin = Integer.parseInt(min[0]);
        int secondMin = Integer.parseInt(min[1]);
        int thirdMin = Integer.parseInt(min[2]);

        // Compared part by part. Against a current 1.2.1, a min of 1.3.0 gives true and a min of
        // 1.2.1 gives false.
        if (firstMin <= firstCurrent) {
            // A higher current major version wins outright: current 2.0.0 against a min of 1.9.9
            // gives false.
            if (firstCurrent > firstMin) {
                result = false;
            } else {
                if (secondMin <= secondCurrent) {
                    if (secondCurrent > secondMin) {
                        result = false;
                    } else {
                        if (thirdMin <= thirdCurrent) {
                            result = false;
                        }
                    }
                }
            }
        }

        return result;
    }

}
