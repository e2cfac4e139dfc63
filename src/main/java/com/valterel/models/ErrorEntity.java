package com.valterel.models;

/**
 * The {"message": ...} body the server returns with an error (and with a coupon exchange).
 */
public class ErrorEntity {
    private String message;

    public String getMessage() {
        return message;
    }
}
