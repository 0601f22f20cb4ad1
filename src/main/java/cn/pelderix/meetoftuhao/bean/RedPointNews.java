/*
 * Holds one poll's red-point state as plain fields: boolean flags for what is new, int counts of
 * notices and two double amounts. The setters fill it; only the fan count, the sign-up flag and
 * the theme flag can be read back through getters. MyApplication.redPointNews holds the latest
 * instance, and NewsServiceTest reads it after a poll.
 */
package cn.pelderix.meetoftuhao.bean;

/** The red-point counts from the server's last poll. */
public class RedPointNews {
	private boolean hasNewActivity;
	private boolean hasNewGoods;
	private int newFansNum;
	private int newReplyNum;
	private int newVisitedNum;
	private int agreedNum;
	private boolean hasNewGift;
	private double incomeY;
	private double fincomeY;
	private boolean hasNewIdolDynamic;
	private int dateNoticeNum;
	private int dynamicNoticeNum;
	private boolean isSignup;
	/**
	 * True when a poll's same-city theme time is above the one kept in Prefs under
	 * jm_samecitytheme_time, as NewsServiceTest checks; with nothing stored yet, it counts as new.
	 */
	private boolean hasNewTheme;

	public void setHasNewActivity(boolean hasNewActivity) {
		this.hasNewActivity = hasNewActivity;
	}

	public void setHasNewGoods(boolean hasNewGoods) {
		this.hasNewGoods = hasNewGoods;
	}

	public int getNewFansNum() {
		return newFansNum;
	}

	public void setNewFansNum(int newFansNum) {
		this.newFansNum = newFansNum;
	}

	public void setNewReplyNum(int newReplyNum) {
		this.newReplyNum = newReplyNum;
	}

	public void setNewVisitedNum(int newVisitedNum) {
		this.newVisitedNum = newVisitedNum;
	}

	public void setAgreedNum(int agreedNum) {
		this.agreedNum = agreedNum;
	}

	public void setHasNewGift(boolean hasNewGift) {
		this.hasNewGift = hasNewGift;
	}

	public void setIncomeY(double incomeY) {
		this.incomeY = incomeY;
	}

	public void setFincomeY(double fincomeY) {
		this.fincomeY = fincomeY;
	}

	public void setHasNewIdolDynamic(boolean hasNewIdolDynamic) {
		this.hasNewIdolDynamic = hasNewIdolDynamic;
	}

	public void setDateNoticeNum(int dateNoticeNum) {
		this.dateNoticeNum = dateNoticeNum;
	}

	public void setDynamicNoticeNum(int dynamicNoticeNum) {
		this.dynamicNoticeNum = dynamicNoticeNum;
	}

	public boolean getIsSignup() {
		return isSignup;
	}

	public void setIsSignup(boolean isSignup) {
		this.isSignup = isSignup;
	}

	public boolean getHasNewTheme() {
		return hasNewTheme;
	}

	public void setHasNewTheme(boolean hasNewTheme) {
		this.hasNewTheme = hasNewTheme;
	}
}
