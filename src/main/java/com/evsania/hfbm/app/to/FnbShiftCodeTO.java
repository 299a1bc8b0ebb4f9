/*
 * Pairs a shift code with its name as two strings, each null until its setter is called.
 */
package com.evsania.hfbm.app.to;

public class FnbShiftCodeTO {

	private String mShiftCode;
	private String mShiftName;
	public String getmShiftCode() {
		return mShiftCode;
	}
	public void setmShiftCode(String mShiftCode) {
		this.mShiftCode = mShiftCode;
	}
	public String getmShiftName() {
		return mShiftName;
	}
	public void setmShiftName(String mShiftName) {
		this.mShiftName = mShiftName;
	}
	
}
