/*
 * Stand-in for Realm's io.realm.RealmObject (the served Realm runs only on Android devices):
 * the base class of the objects that the local object store in this folder keeps.
 */
package io.realm;

public abstract class RealmObject {
}
