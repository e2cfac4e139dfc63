/*
 * Holds localized texts for sharing and messages as a bean with getters and setters. Every field
 * starts as an empty string, so unset text reads as "" rather than null. ZhCnEntity extends this
 * class without changes, so the simplified and traditional packs share exactly the same keys and
 * accessors.
 */
package com.valterel.models;

/**
 * Traditional Chinese lang pack
 *
 */
public class ZhTwEntity {
     private String shareValterel = "";
     private String shareEvent = "";
     private String shareTrack = "";
     private String shareTrainer = "";
     private String msgEnterpriseLack = "";
     private String msgHasHotelFee450 = "";
     private String free200Class = "";
     private String shareDialog = "";// 分享 dialog over lay

     public ZhTwEntity() {
     }

     public String getShareValterel() {
          return shareValterel;
     }

     public void setShareValterel(String shareValterel) {
          this.shareValterel = shareValterel;
     }

     public String getShareEvent() {
          return shareEvent;
     }

     public void setShareEvent(String shareEvent) {
          this.shareEvent = shareEvent;
     }

     public String getShareTrack() {
          return shareTrack;
     }

     public void setShareTrack(String shareTrack) {
          this.shareTrack = shareTrack;
     }

     public String getShareTrainer() {
          return shareTrainer;
     }

     public void setShareTrainer(String shareTrainer) {
          this.shareTrainer = shareTrainer;
     }

     public String getMsgEnterpriseLack() {
          return msgEnterpriseLack;
     }

     public void setMsgEnterpriseLack(String msgEnterpriseLack) {
          this.msgEnterpriseLack = msgEnterpriseLack;
     }

     public String getMsgHasHotelFee450() {
          return msgHasHotelFee450;
     }

     public void setMsgHasHotelFee450(String msgHasHotelFee450) {
          this.msgHasHotelFee450 = msgHasHotelFee450;
     }

     public String getFree200Class() {
          return free200Class;
     }

     public void setFree200Class(String free200Class) {
          this.free200Class = free200Class;
     }

     public String getShareDialog() {
          return shareDialog;
     }

     public void setShareDialog(String shareDialog) {
          this.shareDialog = shareDialog;
     }

}
