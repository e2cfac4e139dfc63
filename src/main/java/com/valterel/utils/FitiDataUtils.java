/*
 * Stores string values in one private SharedPreferences file, keyed by UserType names, with typed
 * wrappers for skills, app data and a numeric usage time. initSharedPreferences must run first to
 * hold the context; a save before then is silently skipped. Reads fall back to a per-type default,
 * and getAppData picks the language-specific entry from the device locale's country.
 */
package com.valterel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valterel.models.TrainerEntity;

import java.util.Locale;

public class FitiDataUtils {

    private static final String SHARED_PREFERENCES_STRING = "FITI_APP";

    /**
     * Holds the context passed to initSharedPreferences; every read and write goes through it.
     */
    private static Context context;

    public enum UserType{
        SEARCH_HISTORY,SKILLS_LIST,APP_DATA,ZH_CN_DATA,ZH_TW_DATA,EN_DATA,USING_TIME,NONE
    }

    public static void initSharedPreferences (Context applicationContext){
        context = applicationContext;
    }

    public static void saveUserData(UserType userType , String value){
        if (context == null || context.getSharedPreferences(SHARED_PREFERENCES_STRING, Context.MODE_PRIVATE) == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_STRING, Context.MODE_PRIVATE).edit();

        if (editor != null) {
            editor.putString(userType.name().toString(), value);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    public static String getUserData(UserType userType){

        // A missing key returns createDefaultValue for the type, so callers get "[]", "0" or "{}"
        // instead of null.
        return context.getSharedPreferences(SHARED_PREFERENCES_STRING, Context.MODE_PRIVATE).getString(userType.name().toString(), createDefaultValue(userType));
    }

    public static void saveSkillsData(UserType userType , String value){
        saveUserData(userType, value);
    }

    public static String getSkillsData(UserType userType) {
        return getUserData(userType);
    }

    public static void saveUsingTimeData(UserType userType, long time) {
        saveUserData(userType, String.valueOf(time));
    }

    public static long getUsingTimeData(UserType userType) {
        // Parses the stored text; with nothing saved the default "0" gives 0.
        return Long.valueOf(getUserData(userType));
    }

    public static void saveAppData(UserType userType , String value){
        saveUserData(userType, value);
    }

    public static String getAppData(){
        String country = Locale.getDefault().getCountry();

        // Any country other than CN, HK or TW is mapped to EN, so valueOf below only sees those
        // four names; e.g. a US locale reads EN_DATA.
        if (!(country.equals(TrainerEntity.Country.CN.name())
                || country.equals(TrainerEntity.Country.HK.name())
                || country.equals(TrainerEntity.Country.TW.name()))) {

            country = TrainerEntity.Country.EN.name();
        }

        TrainerEntity.Country selectCountry = TrainerEntity.Country.valueOf(country);
        switch (selectCountry) {
            case CN:
                return getUserData(UserType.ZH_CN_DATA);

            case HK:
            case TW:
                return getUserData(UserType.ZH_TW_DATA);

            default:
                return getUserData(UserType.EN_DATA);
        }
    }

    public static String createDefaultValue(UserType userType){
        String data ;
        // List-shaped entries default to an empty JSON array, the usage time to zero, and every
        // other type to an empty JSON object.
        switch (userType){
            case SEARCH_HISTORY:
            case SKILLS_LIST:
                data = "[]";
                break;
            case USING_TIME:
                data = "0";
                break;
            default:
                data = "{}";
                break;
        }

        return data;
    }
}
