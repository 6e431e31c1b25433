package garvovik.common.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The shared Gson instances. Gson is thread-safe, so one instance serves every request and
 * response.
 */
public final class JsonParse {

    private static final Gson jsonParser = new Gson();

    /**
     * Serializes only the fields marked @Expose.
     */
    private static final Gson jsonExcludedParser = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private JsonParse() {
    }

    /**
     * Writes and reads every field, by its @SerializedName where one is given.
     */
    public static Gson getJsonParser() {
        return jsonParser;
    }

    public static Gson getJsonExcludedParser() {
        return jsonExcludedParser;
    }
}
