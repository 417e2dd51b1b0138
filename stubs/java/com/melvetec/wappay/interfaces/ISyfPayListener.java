/*
 * Stand-in for the SYF wap-pay SDK's result listener, which no registry here serves.
 */
package com.melvetec.wappay.interfaces;

public interface ISyfPayListener {

    void onPaySuccess();

    void onPayError(int errorCode, String errorMsg);

    void onPayCancel();
}
