/*
 * Builds the request URLs and feature switches from resources once, at construction, and keeps the
 * access token and the signed-in user's record. One instance lives in MyApplication and is shared.
 * The Config and SelfStatus fields are public and mutable, so a change such as a new access token
 * is seen by every later request.
 */
package com.sk.weichat.ui.base;

import android.content.Context;

import com.sk.weichat.R;
import com.sk.weichat.bean.User;

/**
 * 服务器地址、开关和登录用户，取自 res/values/settings.xml
 */
public class CoreManager {
    private final Config config = new Config();
    private final SelfStatus selfStatus = new SelfStatus();
    /**
     * The balance starts at zero until something sets it.
     */
    private final User self = new User();

    public CoreManager(Context context) {
        String api = context.getString(R.string.api_url);
        // api_url is used as a plain prefix, so it must end with "/" for the paths to join. Each
        // URL is fixed here and does not follow later resource changes.
        config.sendSmsCodeUrl = api + "sms/send";
        config.addBankCardUrl = api + "card/add";
        config.bankCardListUrl = api + "card/list";
        config.deleteBankCardUrl = api + "card/delete";
        config.updateBankCardUrl = api + "card/update";
        config.balanceUrl = api + "balance";
        config.payEnabled = context.getResources().getBoolean(R.bool.pay_enabled);
        config.altPayEnabled = context.getResources().getBoolean(R.bool.alt_pay_enabled);
        config.scanPayEnabled = context.getResources().getBoolean(R.bool.scan_pay_enabled);
        selfStatus.accessToken = context.getString(R.string.access_token);
    }

    public Config getConfig() {
        return config;
    }

    public SelfStatus getSelfStatus() {
        return selfStatus;
    }

    public User getSelf() {
        return self;
    }

    public static class Config {
        public String sendSmsCodeUrl;
        public String addBankCardUrl;
        public String bankCardListUrl;
        public String deleteBankCardUrl;
        public String updateBankCardUrl;
        public String balanceUrl;
        public boolean payEnabled;
        public boolean altPayEnabled;
        public boolean scanPayEnabled;
    }

    public static class SelfStatus {
        public String accessToken;
    }
}
