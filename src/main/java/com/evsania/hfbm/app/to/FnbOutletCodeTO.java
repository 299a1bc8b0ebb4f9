/*
 * Carries one outlet code record as four independent strings (department code, outlet code,
 * abbreviated code and name) behind get/set pairs; each is null until set and none is checked or
 * trimmed.
 */
package com.evsania.hfbm.app.to;

public class FnbOutletCodeTO {

	private String mDeptCode;
	private String mOutletCode;
	private String mOutletAbrvCode;
	private String mOutletName;
	
	public String getmDeptCode() {
		return mDeptCode;
	}
	public void setmDeptCode(String mDeptCode) {
		this.mDeptCode = mDeptCode;
	}
	public String getmOutletCode() {
		return mOutletCode;
	}
	public void setmOutletCode(String mOutletCode) {
		this.mOutletCode = mOutletCode;
	}
	public String getmOutletAbrvCode() {
		return mOutletAbrvCode;
	}
	public void setmOutletAbrvCode(String mOutletAbrvCode) {
		this.mOutletAbrvCode = mOutletAbrvCode;
	}
	public String getmOutletName() {
		return mOutletName;
	}
	public void setmOutletName(String mOutletName) {
		this.mOutletName = mOutletName;
	}
	
}
