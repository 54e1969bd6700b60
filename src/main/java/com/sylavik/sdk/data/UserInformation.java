/*
 * Holds the logged-in user's account, user id and game code in one process-wide instance. Each
 * field stays null until LoginCallBack sets it.
 */
package com.sylavik.sdk.data;

/**
 * 当前登录的用户信息, 登录成功后由LoginCallBack填入
 */
public class UserInformation {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final UserInformation instance = new UserInformation();
	private String LOGIN_ACCOUNT;
	private String userId;
	private String gameCode;

	public static UserInformation getInstance() {
		return instance;
	}

	public String getLOGIN_ACCOUNT() {
		return LOGIN_ACCOUNT;
	}

	public void setLOGIN_ACCOUNT(String LOGIN_ACCOUNT) {
		this.LOGIN_ACCOUNT = LOGIN_ACCOUNT;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGameCode() {
		return gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}
}
