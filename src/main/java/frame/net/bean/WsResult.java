package frame.net.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** A server reply. */
public class WsResult {
    private JSONObject json;

    public WsResult(String body) {
        if (body != null) {
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The body as a JSONObject; null when there is no body or it is not a JSON object. */
    public JSONObject getJson() {
        return json;
    }
}
