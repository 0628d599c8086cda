/*
 * Names the SIM's mobile operator by comparing the operator code from TelephonyManager with a
 * fixed set of codes.
 */
package com.ry.tlogistics.app.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡信息
 */
public class SIMCardInfo {

	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取运营商名称。Read from the SIM's MCC+MNC code, which needs no phone permission. Never
	 * null: an unknown operator, no SIM or no telephony gives "".
	 */
	public String getProvidersName() {
		String operator = null;
		if (telephonyManager != null) {
			try {
				operator = telephonyManager.getSimOperator();
			} catch (RuntimeException e) {
				operator = null;
			}
		}
		if (operator == null) {
			return "";
		}
		// Several codes map to one name; matching is exact, so any other code falls through to "".
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
			return "中国移动";
		} else if (operator.equals("46001")) {
			return "中国联通";
		} else if (operator.equals("46003")) {
			return "中国电信";
		}
		return "";
	}

}
