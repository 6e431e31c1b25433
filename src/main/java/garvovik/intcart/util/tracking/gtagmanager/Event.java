package garvovik.intcart.util.tracking.gtagmanager;

import java.util.Map;

/**
 * A data-layer event held by GTMHelper until the container loads.
 */
public class Event {

    private final String name;
    private final Map<String, Object> attributes;

    public Event(String name, Map<String, Object> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
