package com.seldatix.dmshyperion.checker.utils;

/**
 * Xu ly cac nut cua hop thoai Common.showAlertDialog
 */
public interface MyListener {
	void functionPositive();

	void functionNegative();

	void functionNeutral();
}
