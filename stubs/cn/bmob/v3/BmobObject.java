package cn.bmob.v3;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Stand-in for the Bmob SDK (not served): a row of the table named by the subclass's simple name,
 * saved and updated in {@link LocalStore}.
 */
public class BmobObject implements Serializable {
    private String objectId;
    private String createdAt;
    private String updatedAt;
    private transient Map<String, Integer> increments;

    public String getObjectId() {
        return objectId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void increment(String key) {
        if (increments == null) increments = new HashMap<>();
        increments.merge(key, 1, Integer::sum);
    }

    private JsonObject fields() {
        JsonObject fields = LocalStore.GSON.toJsonTree(this).getAsJsonObject();
        fields.remove("objectId");
        fields.remove("createdAt");
        fields.remove("updatedAt");
        return fields;
    }

    /**
     * The row is written to the local table file on the calling thread, and only the listener is
     * posted to the main thread, unlike the Bmob SDK, which saves to its backend off the calling
     * thread.
     */
    public void save(final SaveListener<String> listener) {
        BmobException error = null;
        try {
            JsonObject row = fields();
            if (increments != null) {
                for (Map.Entry<String, Integer> inc : increments.entrySet()) {
                    long old = row.has(inc.getKey()) ? row.get(inc.getKey()).getAsLong() : 0;
                    row.addProperty(inc.getKey(), old + inc.getValue());
                }
            }
            objectId = LocalStore.insert(getClass().getSimpleName(), row);
            createdAt = updatedAt = row.get("updatedAt").getAsString();
            increments = null;
        } catch (BmobException e) {
            error = e;
        }
        final BmobException e = error;
        final String id = e == null ? objectId : null;
        LocalStore.post(() -> listener.done(id, e));
    }

    public void update(String objectId, final UpdateListener listener) {
        BmobException error = null;
        try {
            if (objectId == null) throw new BmobException(9006, "objectId is null.");
            updatedAt = LocalStore.update(getClass().getSimpleName(), objectId, fields(),
                    increments == null ? new HashMap<>() : increments);
            increments = null;
        } catch (BmobException e) {
            error = e;
        }
        final BmobException e = error;
        LocalStore.post(() -> listener.done(e));
    }
}
