/*
 * Describes a check as string header fields, a stored sales total and a list of CheckItemTO lines,
 * all set and read through get/set pairs that neither copy nor validate anything.
 */
package com.evsania.hfbm.app.to;

import java.util.List;

public class CheckTO {

	/**
	 * Dates and times are kept as strings exactly as set and are never parsed or checked here, so
	 * callers that compare or sort them must agree on one format.
	 */
	private String mAcDate;
	private String mActStatus;
	private String mCheckSeq;
	private String mIsAcDate;
	/**
	 * Not summed from the items' totals, so this value can disagree with the item list unless the
	 * caller keeps the two in step.
	 */
	private double mCheckTtlSales;
	private String mCloseTime;
	private String mOpenTime;
	private String mRvNo;
	private String mTableNo;
	private String mTableSubNo;
	private String mOutletAbrvCode;
	private List<CheckItemTO> mCheckItemList;
	
	public String getmAcDate() {
		return mAcDate;
	}
	public void setmAcDate(String mAcDate) {
		this.mAcDate = mAcDate;
	}
	public String getmOutletAbrvCode() {
		return mOutletAbrvCode;
	}
	public void setmOutletAbrvCode(String mOutletAbrvCode) {
		this.mOutletAbrvCode = mOutletAbrvCode;
	}
	public String getmActStatus() {
		return mActStatus;
	}
	public void setmActStatus(String mActStatus) {
		this.mActStatus = mActStatus;
	}
	public String getmCheckSeq() {
		return mCheckSeq;
	}
	
	public String getmIsAcDate() {
		return mIsAcDate;
	}
	public void setmIsAcDate(String mIsAcDate) {
		this.mIsAcDate = mIsAcDate;
	}
	
	public void setmCheckSeq(String mCheckSeq) {
		this.mCheckSeq = mCheckSeq;
	}
	public double getmCheckTtlSales() {
		return mCheckTtlSales;
	}
	public void setmCheckTtlSales(double mCheckTtlSales) {
		this.mCheckTtlSales = mCheckTtlSales;
	}
	public String getmCloseTime() {
		return mCloseTime;
	}
	public void setmCloseTime(String mCloseTime) {
		this.mCloseTime = mCloseTime;
	}
	public String getmOpenTime() {
		return mOpenTime;
	}
	public void setmOpenTime(String mOpenTime) {
		this.mOpenTime = mOpenTime;
	}
	public String getmRvNo() {
		return mRvNo;
	}
	public void setmRvNo(String mRvNo) {
		this.mRvNo = mRvNo;
	}
	public String getmTableNo() {
		return mTableNo;
	}
	public void setmTableNo(String mTableNo) {
		this.mTableNo = mTableNo;
	}
	public String getmTableSubNo() {
		return mTableSubNo;
	}
	public void setmTableSubNo(String mTableSubNo) {
		this.mTableSubNo = mTableSubNo;
	}
	public List<CheckItemTO> getmCheckItemList() {
		return mCheckItemList;
	}
	/**
	 * The setter keeps the caller's own list and the getter returns that same reference, so adding
	 * or removing items through either one changes what this check holds; it stays null until set.
	 */
	public void setmCheckItemList(List<CheckItemTO> mCheckItemList) {
		this.mCheckItemList = mCheckItemList;
	}
	
}
