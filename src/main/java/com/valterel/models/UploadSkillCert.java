/*
 * A public-field carrier for a skill certificate's url, title, four prices and two flags.
 */
package com.valterel.models;

public class UploadSkillCert {
    public String url;
    public int price_1;
    public int price_2;
    public int price_3;
    public int price_4;
    public String is_equipment;
    public String is_space;
    public String title;
}
