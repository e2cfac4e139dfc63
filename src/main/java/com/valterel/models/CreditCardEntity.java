package com.valterel.models;

/**
 * The credit_card part of a new booking; no card data is collected, so it carries no fields.
 */
public class CreditCardEntity {
}
