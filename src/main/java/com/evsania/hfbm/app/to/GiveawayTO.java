/*
 * Describes a giveaway entry with its codes, dates, quantities and a list of GiveawayFbTO items,
 * as mutable fields exposed through get/set pairs that neither validate nor derive any value.
 */
package com.evsania.hfbm.app.to;

import java.util.List;

public class GiveawayTO {

	private String mAdditCode;
	private String mAddName;
	/**
	 * The three quantities are stored separately and available is never computed from total and
	 * used: with total 10 and used 3, available stays at whatever was last set, not 7.
	 */
	private int mAvailableQty;
	private String mRvaddDate;
	/**
	 * Both date fields are plain strings set independently, so setting one leaves the other
	 * unchanged.
	 */
	private String mRvaddDateStr;
	private String mRvaddSeq;
	private String mAdecNo;
	private String mRvNo;
	private int mTotalQty;
	private int mUsedQty;
	private List<GiveawayFbTO> mGiveawayFbList;
	
	public String getmAdditCode() {
		return mAdditCode;
	}
	public void setmAdditCode(String mAdditCode) {
		this.mAdditCode = mAdditCode;
	}
	public String getmAddName() {
		return mAddName;
	}
	public void setmAddName(String mAddName) {
		this.mAddName = mAddName;
	}
	public int getmAvailableQty() {
		return mAvailableQty;
	}
	public void setmAvailableQty(int mAvailableQty) {
		this.mAvailableQty = mAvailableQty;
	}
	public String getmRvaddDate() {
		return mRvaddDate;
	}
	public void setmRvaddDate(String mRvaddDate) {
		this.mRvaddDate = mRvaddDate;
	}
	public String getmRvaddDateStr() {
		return mRvaddDateStr;
	}
	public void setmRvaddDateStr(String mRvaddDateStr) {
		this.mRvaddDateStr = mRvaddDateStr;
	}
	public String getmRvaddSeq() {
		return mRvaddSeq;
	}
	public void setmRvaddSeq(String mRvaddSeq) {
		this.mRvaddSeq = mRvaddSeq;
	}
	public String getmAdecNo() {
		return mAdecNo;
	}
	public void setmAdecNo(String mAdecNo) {
		this.mAdecNo = mAdecNo;
	}
	public String getmRvNo() {
		return mRvNo;
	}
	public void setmRvNo(String mRvNo) {
		this.mRvNo = mRvNo;
	}
	public int getmTotalQty() {
		return mTotalQty;
	}
	public void setmTotalQty(int mTotalQty) {
		this.mTotalQty = mTotalQty;
	}
	public int getmUsedQty() {
		return mUsedQty;
	}
	public void setmUsedQty(int mUsedQty) {
		this.mUsedQty = mUsedQty;
	}
	public List<GiveawayFbTO> getmGiveawayFbList() {
		return mGiveawayFbList;
	}
	/**
	 * The list is held by reference and returned as is, so callers share it; it is null until set.
	 */
	public void setmGiveawayFbList(List<GiveawayFbTO> mGiveawayFbList) {
		this.mGiveawayFbList = mGiveawayFbList;
	}
	
}
