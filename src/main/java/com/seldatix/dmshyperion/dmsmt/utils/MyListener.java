package com.seldatix.dmshyperion.dmsmt.utils;

/**
 * Nhận nút được bấm của hộp thoại Common.showAlertDialog.
 */
public interface MyListener {
    void functionPositive();

    void functionNegative();

    void functionNeutral();
}
