package frame.analytics;

import frame.util.LogUtil;
import frame.util.Prefs;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buried points not yet submitted, kept in Prefs under "microspot" as a JSON object of hit
 * counts by point name, so that they outlast the process. getLocalMicrospot hands out the stored
 * points as the batch to submit; clearSubmitted removes exactly that batch, so hits stored
 * meanwhile stay for the next submit.
 */
public class MicrospotStore {
    private static final String KEY = "microspot";

    public static volatile boolean isSubmitting = false;

    private static LocalMicrospot submitted;

    public static synchronized LocalMicrospot getLocalMicrospot() {
        submitted = new LocalMicrospot(stored());
        return submitted;
    }

    /** Takes the submitted batch's hits off the stored counts. */
    public static synchronized void clearSubmitted() {
        JSONObject stored = stored();
        JSONObject batch = submitted.toJson();
        try {
            for (Iterator<String> names = batch.keys(); names.hasNext(); ) {
                String name = names.next();
                long left = stored.optLong(name) - batch.optLong(name);
                if (left > 0) {
                    stored.put(name, left);
                } else {
                    stored.remove(name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Prefs.putString(KEY, stored.toString());
    }

    /** Ends a submission whose batch was cleared. */
    public static synchronized void finishSubmit() {
        submitted = null;
    }

    /** Ends a failed submission: its batch stays stored for the next one. */
    public static synchronized void handleSubmitFailure() {
        LogUtil.log("MicrospotStore", "埋点记录保留 " + submitted.getCount());
        submitted = null;
    }

    private static JSONObject stored() {
        try {
            return new JSONObject(Prefs.getString(KEY));
        } catch (JSONException e) {
            // nothing stored yet
            return new JSONObject();
        }
    }
}
