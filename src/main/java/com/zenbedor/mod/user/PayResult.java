/*
 * Pulls the resultStatus and result entries out of the map a payment call returns.
 */
package com.zenbedor.mod.user;

import java.util.Map;

/**
 * The result map of an Alipay payV2 call; resultStatus "9000" means paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A key absent from the map leaves its field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
