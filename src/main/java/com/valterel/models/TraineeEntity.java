/*
 * Serializable bean for a trainee's profile, balances, invite and enterprise details. Nearly every
 * value is held as a String, so amounts like "0.0" and flags like "false" are text that callers
 * must parse. Field initialisers give a non-null default state, while the boolean constructor sets
 * every field except appType and hasFreeClass to null. The nested enums define the accepted text:
 * country holds a CountryType name, account_type an AccountType name, and isHotelTrainerFee450 a
 * FeeType code.
 */
package com.valterel.models;

import android.content.Context;

import com.valterel.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of this object also writes the nested MyRedEnvelopeEntity and the list
 * entries, and it fails with NotSerializableException if any of them is not serializable.
 */
public class TraineeEntity implements Serializable {
     private String _id = "";
     private String country = CountryType.CN.name();
     private String profile = "";
     private String name = "";
     /**
      * Money and counts are stored as text, with "0.0" and "0" as the defaults, and must be parsed
      * before any arithmetic.
      */
     private String recharge_value = "0.0";
     private String point_value = "0";
     private String meal_count = "0";
     private String enterprises_address = "";
     private String account_type = AccountType.user.name();
     /**
      * Defaults to "0", the code returned by FeeType.no_use.getText(), not the enum name. Compare
      * stored values with getText() results rather than with name().
      */
     private String isHotelTrainerFee450 = TraineeEntity.FeeType.no_use.getText();
     /**
      * A raw List with no element type, so nothing checks what the entries are and callers must
      * cast them.
      */
     private List invite_code_list = new ArrayList<>();
     private String appType = "android1";
     private String enterprisePrice = "460";
     private MyRedEnvelopeEntity myRedEnvelope = new MyRedEnvelopeEntity();
     private String email = "";
     /**
      * Gender is a one-letter code that defaults to "F".
      */
     private String gender = "F";
     private String message = "";
     private String invite_code = "";
     /**
      * The flag is kept as the text "true" or "false" and defaults to "false".
      */
     private String isBothEnterprises = "false";
     private String matching_trainer_id = "";
     private String hasFreeClass = "false"; //新用户是否有免费体验课机会，true:有,false:无
     private String resource = "";
     private String resource_id = "";
     private String uniqueId = "";

     /**
      * Each constant carries a string resource id for its label, and -1 marks the constants that
      * have none.
      */
     public enum AccountType {
          user(-1),
          enterprises(R.string.enterprises_trainee),
          none(-1);
          private int mText;

          AccountType(int text) {
               mText = text;
          }

          public String getText(Context context) {
               // user and none have no label.
               return mText == -1 ? "" : context.getString(mText);
          }

          /**
           * The input is lowercased first, so "Enterprises" or "USER" map to enterprises and user.
           * A name outside the three constants makes valueOf throw IllegalArgumentException, and
           * null throws NullPointerException at toLowerCase.
           */
          public static AccountType getAccountType(String accountType) {
               return AccountType.valueOf(accountType.toLowerCase());
          }
     }

     public enum CountryType {
          //中国大陆
          CN,
          //中国香港
          HK,
          //中国台湾
          TW
     }

     /**
      * 是否由酒店提供私教费 450
      * <br/>after_use: 已使用
      * <br/>no_use: 未使用
      * <br/>can_use: 可使用
      */
     public enum FeeType {
          after_use("-1"),
          no_use("0"),
          can_use("1");
          /**
           * This is the signed code text stored in isHotelTrainerFee450: after_use is "-1", no_use
           * is "0" and can_use is "1".
           */
          String text;

          FeeType(String txt) {
               this.text = txt;
          }

          public String getText() {
               return text;
          }
     }

     /**
      * Keeps every field at its initialiser default, for example recharge_value "0.0" and
      * account_type "user".
      */
     public TraineeEntity() {
     }

     /**
      * The flag's value is not read. Either value nulls every field except appType and
      * hasFreeClass, so the other getters return null until the fields are set.
      */
     public TraineeEntity(boolean noData) {
          set_id(null);
          setCountry(null);
          setProfile(null);
          setName(null);
          setRecharge_value(null);
          setAccount_type(null);
          setPoint_value(null);
          setInvite_code(null);
          setIsHotelTrainerFee450(null);
          setInvite_code_list(null);
          setMessage(null);
          setMeal_count(null);
          setIsBothEnterprises(null);
          setEnterprises_address(null);
          setMatching_trainer_id(null);
          setEnterprisePrice(null);
          setMyRedEnvelope(null);
          setResource(null);
          setResource_id(null);
          setUniqueId(null);
          setEmail(null);
          setGender(null);
     }

     public String get_id() {
          return _id;
     }

     public void set_id(String _id) {
          this._id = _id;
     }

     public String getCountry() {
          return country;
     }

     public void setCountry(String country) {
          this.country = country;
     }

     public String getProfile() {
          return profile;
     }

     public void setProfile(String profile) {
          this.profile = profile;
     }

     public String getName() {
          return name;
     }

     public void setName(String name) {
          this.name = name;
     }

     public String getRecharge_value() {
          return recharge_value;
     }

     public void setRecharge_value(String recharge_value) {
          this.recharge_value = recharge_value;
     }

     public String getAccount_type() {
          return account_type;
     }

     public void setAccount_type(String account_type) {
          this.account_type = account_type;
     }

     public String getPoint_value() {
          return point_value;
     }

     public void setPoint_value(String point_value) {
          this.point_value = point_value;
     }

     public String getInvite_code() {
          return invite_code;
     }

     public void setInvite_code(String invite_code) {
          this.invite_code = invite_code;
     }

     public String getIsHotelTrainerFee450() {
          return isHotelTrainerFee450;
     }

     public void setIsHotelTrainerFee450(String isHotelTrainerFee450) {
          this.isHotelTrainerFee450 = isHotelTrainerFee450;
     }

     /**
      * Returns the held list itself, not a copy, so changes made through it show in this entity.
      */
     public List getInvite_code_list() {
          return invite_code_list;
     }

     public void setInvite_code_list(List invite_code_list) {
          this.invite_code_list = invite_code_list;
     }

     public String getMessage() {
          return message;
     }

     public void setMessage(String message) {
          this.message = message;
     }

     public String getEnterprises_address() {
          return enterprises_address;
     }

     public void setEnterprises_address(String enterprises_address) {
          this.enterprises_address = enterprises_address;
     }

     public String getMeal_count() {
          return meal_count;
     }

     public void setMeal_count(String meal_count) {
          this.meal_count = meal_count;
     }

     public String getIsBothEnterprises() {
          return isBothEnterprises;
     }

     public void setIsBothEnterprises(String isBothEnterprises) {
          this.isBothEnterprises = isBothEnterprises;
     }

     public String getMatching_trainer_id() {
          return matching_trainer_id;
     }

     public void setMatching_trainer_id(String matching_trainer_id) {
          this.matching_trainer_id = matching_trainer_id;
     }

     public String getEnterprisePrice() {
          return enterprisePrice;
     }

     public void setEnterprisePrice(String enterprisePrice) {
          this.enterprisePrice = enterprisePrice;
     }

     public String getAppType() {
          return appType;
     }

     public void setAppType(String appType) {
          this.appType = appType;
     }

     public MyRedEnvelopeEntity getMyRedEnvelope() {
          return myRedEnvelope;
     }

     public void setMyRedEnvelope(MyRedEnvelopeEntity myRedEnvelope) {
          this.myRedEnvelope = myRedEnvelope;
     }

     public String getHasFreeClass() {
          return hasFreeClass;
     }

     public void setHasFreeClass(String hasFreeClass) {
          this.hasFreeClass = hasFreeClass;
     }

     public String getResource() {
          return resource;
     }

     public void setResource(String resource) {
          this.resource = resource;
     }

     public String getResource_id() {
          return resource_id;
     }

     public void setResource_id(String resource_id) {
          this.resource_id = resource_id;
     }

     public String getUniqueId() {
          return uniqueId;
     }

     public void setUniqueId(String uniqueId) {
          this.uniqueId = uniqueId;
     }

     public String getEmail() {
          return email;
     }

     public void setEmail(String email) {
          this.email = email;
     }

     public String getGender() {
          return gender;
     }

     public void setGender(String gender) {
          this.gender = gender;
     }
}
