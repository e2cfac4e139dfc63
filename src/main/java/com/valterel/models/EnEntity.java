/*
 * Reuses ZhTwEntity unchanged under its own type, adding no fields.
 */
package com.valterel.models;

public class EnEntity extends ZhTwEntity {
    public EnEntity() {
        super();
    }
}
