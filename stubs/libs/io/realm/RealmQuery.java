/*
 * Stand-in for Realm's io.realm.RealmQuery (the served Realm runs only on Android devices):
 * picks the kept objects of one class by the values of their fields, read by reflection.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    // An object matches when every condition of any one group holds; or() starts a new group.
    private final List<List<Map.Entry<Field, Object>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Map.Entry<Field, Object>>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            groups.get(groups.size() - 1).add(new AbstractMap.SimpleEntry<Field, Object>(field, value));
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getName(), e);
        }
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Map.Entry<Field, Object>>());
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : realm.objects(clazz)) {
            if (matches(object)) {
                results.add(clazz.cast(object));
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(RealmObject object) {
        for (List<Map.Entry<Field, Object>> group : groups) {
            boolean all = true;
            for (Map.Entry<Field, Object> condition : group) {
                all &= Objects.equals(Realm.valueOf(condition.getKey(), object), condition.getValue());
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
