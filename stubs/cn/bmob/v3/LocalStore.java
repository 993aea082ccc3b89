package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob SDK (not served): the backend kept on this machine. Each table is a JSON
 * array of rows in {@code <dir>/<TableClassSimpleName>.json}; a BmobFile's url is a path relative
 * to {@code <dir>}. The folder is the system property {@value #DIR_PROPERTY}, else
 * {@code files/bmob} of the context given to Bmob.initialize. Listeners are called on the main
 * thread.
 */
public final class LocalStore {
    public static final String DIR_PROPERTY = "bmob.store.dir";
    public static final Gson GSON = new Gson();

    private LocalStore() {
    }

    public static File dir() throws BmobException {
        Context context = Bmob.context;
        if (Bmob.applicationId == null || context == null) {
            throw new BmobException(9001, "AppKey is Null, Please initialize BmobSDK.");
        }
        String dir = System.getProperty(DIR_PROPERTY);
        return dir != null ? new File(dir) : new File(context.getFilesDir(), "bmob");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static synchronized JsonArray read(String table) throws BmobException {
        File f = new File(dir(), table + ".json");
        if (!f.exists()) return new JsonArray();
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            throw new BmobException(9015, e.toString());
        }
    }

    static synchronized void write(String table, JsonArray rows) throws BmobException {
        File d = dir();
        d.mkdirs();
        File tmp = new File(d, table + ".json.tmp");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(rows, w);
        } catch (IOException e) {
            throw new BmobException(9015, e.toString());
        }
        // Replaced whole, so a reader never sees a half-written table.
        if (!tmp.renameTo(new File(d, table + ".json"))) throw new BmobException(9015, "cannot write " + table);
    }

    /** Adds the row with a new objectId and createdAt/updatedAt; returns the objectId. */
    static synchronized String insert(String table, JsonObject row) throws BmobException {
        JsonArray rows = read(table);
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        String time = now();
        row.addProperty("objectId", id);
        row.addProperty("createdAt", time);
        row.addProperty("updatedAt", time);
        rows.add(row);
        write(table, rows);
        return id;
    }

    /** Sets the fields on the stored row, adds each increment to its stored value; returns updatedAt. */
    static synchronized String update(String table, String objectId, JsonObject fields, Map<String, Integer> increments) throws BmobException {
        JsonArray rows = read(table);
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (!new JsonPrimitive(objectId).equals(row.get("objectId"))) continue;
            for (Map.Entry<String, Integer> inc : increments.entrySet()) {
                JsonElement old = row.get(inc.getKey());
                fields.addProperty(inc.getKey(), (old == null || old.isJsonNull() ? 0 : old.getAsLong()) + inc.getValue());
            }
            for (Map.Entry<String, JsonElement> f : fields.entrySet()) row.add(f.getKey(), f.getValue());
            String time = now();
            row.addProperty("updatedAt", time);
            write(table, rows);
            return time;
        }
        throw new BmobException(101, "object not found for " + objectId + ".");
    }

    static int compare(JsonElement a, JsonElement b) {
        boolean an = a == null || a.isJsonNull(), bn = b == null || b.isJsonNull();
        if (an || bn) return an == bn ? 0 : an ? -1 : 1;
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return (a.isJsonPrimitive() ? a.getAsString() : a.toString()).compareTo(b.isJsonPrimitive() ? b.getAsString() : b.toString());
    }
}
