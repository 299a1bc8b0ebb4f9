/*
 * Holds one item listed under a giveaway, which GiveawayTO keeps in a list, with its code, name,
 * measure kind, sequence and three amounts as plain fields behind get/set pairs.
 */
package com.evsania.hfbm.app.to;

public class GiveawayFbTO {

	private double mExpenseItemAmt;
	private String mItemCode;
	private String mItemName;
	private String mMesureKind;
	private String mSeq;
	private double mTaxAmt;
	/**
	 * The three amounts are independent, so setting the tax or expense amount leaves the
	 * tax-included amount unchanged; a caller that changes one must recompute the others.
	 */
	private double mTaxIncludedAmt;
	
	public double getmExpenseItemAmt() {
		return mExpenseItemAmt;
	}
	public void setmExpenseItemAmt(double mExpenseItemAmt) {
		this.mExpenseItemAmt = mExpenseItemAmt;
	}
	public String getmItemCode() {
		return mItemCode;
	}
	public void setmItemCode(String mItemCode) {
		this.mItemCode = mItemCode;
	}
	public String getmItemName() {
		return mItemName;
	}
	public void setmItemName(String mItemName) {
		this.mItemName = mItemName;
	}
	public String getmMesureKind() {
		return mMesureKind;
	}
	public void setmMesureKind(String mMesureKind) {
		this.mMesureKind = mMesureKind;
	}
	public String getmSeq() {
		return mSeq;
	}
	public void setmSeq(String mSeq) {
		this.mSeq = mSeq;
	}
	public double getmTaxAmt() {
		return mTaxAmt;
	}
	public void setmTaxAmt(double mTaxAmt) {
		this.mTaxAmt = mTaxAmt;
	}
	public double getmTaxIncludedAmt() {
		return mTaxIncludedAmt;
	}
	public void setmTaxIncludedAmt(double mTaxIncludedAmt) {
		this.mTaxIncludedAmt = mTaxIncludedAmt;
	}
	
}
