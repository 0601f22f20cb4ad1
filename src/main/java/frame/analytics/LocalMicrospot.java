package frame.analytics;

import org.json.JSONObject;

/** A batch of buried points: how often each point was hit, by point name. */
public class LocalMicrospot {
    private final JSONObject points;

    public LocalMicrospot(JSONObject points) {
        this.points = points;
    }

    /** How many points the batch holds. */
    public int getCount() {
        return points.length();
    }

    public JSONObject toJson() {
        return points;
    }
}
