package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

/**
 * Stand-in for the Bmob SDK (not served): queries over the rows in {@link LocalStore}. The table
 * is the row class's simple name, taken from the listener's type argument (or the class given to
 * count), unless a table name is passed to the constructor.
 */
public class BmobQuery<T> {
    private final String tableName;
    private final List<Object[]> conditions = new ArrayList<>();
    private String order;
    private int limit = 10;
    private int skip;

    public BmobQuery(String tableName) {
        this.tableName = tableName;
    }

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, 0, value});
        return this;
    }

    public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
        conditions.add(new Object[]{key, 1, value});
        return this;
    }

    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * findObjects, count and getObject filter and sort the table file on the calling thread and
     * only post the listener to the main thread, unlike the Bmob SDK, which runs queries against
     * its backend off the calling thread.
     */
    public void findObjects(final FindListener<T> listener) {
        List<T> found = null;
        BmobException error = null;
        try {
            Class<T> cls = rowClass(listener);
            List<JsonObject> rows = select(cls);
            found = new ArrayList<>();
            for (int i = skip; i < rows.size() && i < skip + limit; i++) found.add(LocalStore.GSON.fromJson(rows.get(i), cls));
        } catch (BmobException e) {
            error = e;
        }
        final List<T> list = found;
        final BmobException e = error;
        LocalStore.post(() -> listener.done(list, e));
    }

    public void count(Class<T> cls, final CountListener listener) {
        Integer found = null;
        BmobException error = null;
        try {
            found = select(cls).size();
        } catch (BmobException e) {
            error = e;
        }
        final Integer count = found;
        final BmobException e = error;
        LocalStore.post(() -> listener.done(count, e));
    }

    public void getObject(String objectId, final QueryListener<T> listener) {
        T found = null;
        BmobException error = null;
        try {
            Class<T> cls = rowClass(listener);
            addWhereEqualTo("objectId", objectId);
            List<JsonObject> rows = select(cls);
            if (rows.isEmpty()) throw new BmobException(101, "object not found for " + objectId + ".");
            found = LocalStore.GSON.fromJson(rows.get(0), cls);
        } catch (BmobException e) {
            error = e;
        }
        final T row = found;
        final BmobException e = error;
        LocalStore.post(() -> listener.done(row, e));
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> rowClass(Object listener) throws BmobException {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class) {
                return (Class<T>) ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        throw new BmobException(9015, "no table: " + listener.getClass().getName() + " names no row class");
    }

    private List<JsonObject> select(Class<?> cls) throws BmobException {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : LocalStore.read(tableName != null ? tableName : cls.getSimpleName())) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (Object[] c : conditions) {
                JsonElement value = c[2] instanceof BmobDate ? LocalStore.GSON.toJsonTree(((BmobDate) c[2]).getDate())
                        : LocalStore.GSON.toJsonTree(c[2]);
                int cmp = LocalStore.compare(row.get((String) c[0]), value);
                match &= (Integer) c[1] == 0 ? cmp == 0 : cmp > 0;
            }
            if (match) rows.add(row);
        }
        if (order != null) {
            Comparator<JsonObject> by = null;
            for (String key : order.split(",")) {
                final String k = key.trim().replaceFirst("^-", "");
                Comparator<JsonObject> one = (a, b) -> LocalStore.compare(a.get(k), b.get(k));
                if (key.trim().startsWith("-")) one = one.reversed();
                by = by == null ? one : by.thenComparing(one);
            }
            rows.sort(by);
        }
        return rows;
    }
}
