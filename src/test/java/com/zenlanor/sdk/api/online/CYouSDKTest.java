package com.zenlanor.sdk.api.online;

import static org.junit.Assert.assertEquals;

import com.zenlanor.sdk.SdkTestCase;
import com.zenlanor.sdk.core.SdkConfig;

import org.junit.Test;

public class CYouSDKTest extends SdkTestCase {

    @Test
    public void initLoadsTheRemoteConfigWhereItsReadersLook() throws Exception {
        server.config.put("realnameauth_pay", 1).put("phoneregstate", 2).put("registercoin", "10");
        initSdk();
        assertEquals(1, SdkConfig.realNameAuthPay);
        assertEquals(2, SdkConfig.phoneRegState);
        assertEquals("10", SdkConfig.registerCoin);
    }
}
