/*
 * Holds one line item of a check as plain mutable fields, each read and written through a get/set
 * pair with no checks or conversion; until a setter runs, strings are null, the entry number is 0
 * and each amount is 0.0.
 */
package com.evsania.hfbm.app.to;

public class CheckItemTO {
	
	private String mAdecNo;
	private int mEntno;
	private String mItemCode;
	private String mItemMesure;
	private String mItemName;
	private double mItemSalePrice;
	private double mSrvcAmt;
	private double mTaxAmt;
	/**
	 * The total is stored as given and is not derived from the sale price, service and tax
	 * amounts, so a caller that changes one of them must also set the total itself.
	 */
	private double mTtlAmt;
	
	public String getmAdecNo() {
		return mAdecNo;
	}
	public void setmAdecNo(String mAdecNo) {
		this.mAdecNo = mAdecNo;
	}
	public int getmEntno() {
		return mEntno;
	}
	public void setmEntno(int mEntno) {
		this.mEntno = mEntno;
	}
	public String getmItemCode() {
		return mItemCode;
	}
	public void setmItemCode(String mItemCode) {
		this.mItemCode = mItemCode;
	}
	public String getmItemMesure() {
		return mItemMesure;
	}
	public void setmItemMesure(String mItemMesure) {
		this.mItemMesure = mItemMesure;
	}
	public String getmItemName() {
		return mItemName;
	}
	public void setmItemName(String mItemName) {
		this.mItemName = mItemName;
	}
	public double getmItemSalePrice() {
		return mItemSalePrice;
	}
	public void setmItemSalePrice(double mItemSalePrice) {
		this.mItemSalePrice = mItemSalePrice;
	}
	public double getmSrvcAmt() {
		return mSrvcAmt;
	}
	public void setmSrvcAmt(double mSrvcAmt) {
		this.mSrvcAmt = mSrvcAmt;
	}
	public double getmTaxAmt() {
		return mTaxAmt;
	}
	public void setmTaxAmt(double mTaxAmt) {
		this.mTaxAmt = mTaxAmt;
	}
	public double getmTtlAmt() {
		return mTtlAmt;
	}
	public void setmTtlAmt(double mTtlAmt) {
		this.mTtlAmt = mTtlAmt;
	}

}
