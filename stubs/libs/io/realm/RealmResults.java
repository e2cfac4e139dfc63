/*
 * Stand-in for Realm's io.realm.RealmResults (the served Realm runs only on Android devices):
 * the list of store objects that a RealmQuery found.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
