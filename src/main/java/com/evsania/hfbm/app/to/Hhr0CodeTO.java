/*
 * Holds a generic code row (a code, two names, two data strings and a remark) as plain strings
 * behind get/set pairs.
 */
package com.evsania.hfbm.app.to;

public class Hhr0CodeTO {
	
	private String mCode;
	private String mCodeName;
	private String mCodeNameC;
	private String mData1;
	private String mData2;
	private String mRemark;
	/**
	 * Unlike the other classes here, these accessors drop the field's m prefix, so under JavaBeans
	 * naming the property is code rather than mCode, and renaming an accessor changes the property
	 * name that introspection sees.
	 */
	public String getCode() {
		return mCode;
	}
	public void setCode(String mCode) {
		this.mCode = mCode;
	}
	public String getCodeName() {
		return mCodeName;
	}
	public void setCodeName(String mCodeName) {
		this.mCodeName = mCodeName;
	}
	public String getCodeNameC() {
		return mCodeNameC;
	}
	public void setCodeNameC(String mCodeNameC) {
		this.mCodeNameC = mCodeNameC;
	}
	public String getData1() {
		return mData1;
	}
	public void setData1(String mData1) {
		this.mData1 = mData1;
	}
	public String getData2() {
		return mData2;
	}
	public void setData2(String mData2) {
		this.mData2 = mData2;
	}
	public String getRemark() {
		return mRemark;
	}
	public void setRemark(String mRemark) {
		this.mRemark = mRemark;
	}
	
}
