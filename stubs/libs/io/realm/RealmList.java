/*
 * Stand-in for Realm's io.realm.RealmList: the list of store objects that a store object holds.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
