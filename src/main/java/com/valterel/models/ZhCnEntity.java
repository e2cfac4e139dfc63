package com.valterel.models;

/**
 * Simplified Chinese lang pack
 *
 */
public class ZhCnEntity extends ZhTwEntity {

}
