package cn.pelderix.meetoftuhao.bean;

/** The user's config from the server. */
public class DataConfig {
	private int startUpRecord;
	/** The Agora signalling account, empty when Agora is not open for the user. */
	private String agora_account;

	public int getStartUpRecord() {
		return startUpRecord;
	}

	public void setStartUpRecord(int startUpRecord) {
		this.startUpRecord = startUpRecord;
	}

	public String getAgora_account() {
		return agora_account;
	}

	public void setAgora_account(String agora_account) {
		this.agora_account = agora_account;
	}
}
