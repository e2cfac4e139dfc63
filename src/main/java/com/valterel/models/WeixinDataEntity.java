package com.valterel.models;

import java.io.Serializable;

/**
 * WeChat's OAuth2 access_token answer, kept whole in TrainerEntity.weixinData.
 */
public class WeixinDataEntity implements Serializable {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;
}
