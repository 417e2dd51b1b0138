/*
 * Serializable user account model with two JSON readers and one JSON writer. parseNetJson builds a
 * user from the login response, including token, server time and coin count. toString writes a
 * cache string in which the password is AES-encrypted and Base64-encoded, and parse reads that
 * string back and decrypts the password. The cache format leaves out token, unixTime and coinNum,
 * so a user read with parse has those at their defaults. copySimpleUser returns a copy without the
 * password.
 */
package com.zenlanor.sdk.api;

import android.util.Base64;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class User implements Serializable {

	private static final long serialVersionUID = -1160171974141659863L;

	public static final int SEX_WOMEN = 1;
	public static final int SEX_MEN = 2;

	/** 账号创建方式由sdk创建 */
	public static final int CREATE_BY_SDK = 0;
	/** 账号创建方式由客户端创建 */
	public static final int CREATE_BY_CLIENT = 1;

	/** 缓存串中登录密码的加密密钥(AES) */
	private static final String CACHE_KEY = "CYouSdkUserCache";

	/**
	 * A parser leaves these defaults in place for any key it finds absent or null: id "0", empty
	 * strings, sex SEX_MEN, creation by the SDK, and zero for coin count, auto-login and real-name
	 * state.
	 */
	private String userId = "0"; // 标识用户id
	private String userName = ""; // 用户名
	private String nickName = ""; // 昵称
	private String password = ""; // 登录密码；
	private String unixTime = ""; // 服务器系统时间
	private String token = ""; // 登录令牌
	private int sex = SEX_MEN; // 性别1：女，2：男
	private String bindPhoneNum = ""; // 绑定了手机号码
	private String userHeadUrl = ""; // 用户头像地址
	private int createBy = CREATE_BY_SDK; // 账号创建方式
	private int coinNum; // 游戏币个数
	private int isAuto; // 是否自动登录
	private int realNameState; //实名制状态 1:已认证

	public User() {
		super();
	}

	public User(String userId, String userName, String nickName, String password) {
		this.userId = userId;
		this.userName = userName;
		this.nickName = nickName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUnixTime() {
		return unixTime;
	}

	public String getToken() {
		return token;
	}

	public void setUnixTime(String unixTime) {
		this.unixTime = unixTime;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBindPhoneNum() {
		return bindPhoneNum;
	}

	public void setBindPhoneNum(String bindPhoneNum) {
		this.bindPhoneNum = bindPhoneNum;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	/**
	 * 不要在外部调用此方法<br/>
	 * 
	 * @hide
	 */
	public String getPasswordInternal() {
		return password;
	}

	/**
	 * 不要在外部调用此方法<br/>
	 * 
	 * @hide
	 */
	public void setPasswordInternal(String password) {
		this.password = password;
	}

	/**
	 * 获取用户Id
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 标识账号创建方式
	 */
	public int getCreateBy() {
		return createBy;
	}

	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}

	public int getCoinNum() {
		return coinNum;
	}
	
	/**
	 * @hide
	 */
	public String getCoinNumStr() {
		// The pattern groups digits by three and allows at most two decimals. Since coinNum is an
		// int no fraction appears, so 1234567 formats as "1,234,567", with the separator taken
		// from the default locale.
		NumberFormat nf = new DecimalFormat(",###.##");  
		return nf.format(coinNum);
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public int getIsAuto() {
		return isAuto;
	}

	public void setIsAuto(int isAuto) {
		this.isAuto = isAuto;
	}

	public int getRealNameState() {
		return realNameState;
	}

	public void setRealNameState(int realNameState) {
		this.realNameState = realNameState;
	}

	/**
	 * 拷贝一个新的用户信息，包含基本信息(除密码以外)<br/>
	 * 
	 * @hide
	 */
	public User copySimpleUser() {
		// The password stays at the default empty string in the copy, while every other field,
		// token and coin count included, is copied.
		User newUser = new User();
		newUser.userId = this.userId;
		newUser.userName = this.userName;
		newUser.nickName = this.nickName;
		newUser.token = this.token;
		newUser.unixTime = this.unixTime;
		newUser.sex = this.sex;
		newUser.bindPhoneNum = this.bindPhoneNum;
		newUser.userHeadUrl = this.userHeadUrl;
		newUser.createBy = this.createBy;
		newUser.coinNum = this.coinNum;
		newUser.isAuto = this.isAuto;
		newUser.realNameState = this.realNameState;
		return newUser;
	}

	@Override
	public String toString() {
		// These keys must match the ones parse reads. On any exception, including an encryption
		// failure, the default Object string is returned instead of JSON.
		String json = null;
		try {
			JSONObject jo = new JSONObject();

			jo.put("userid", userId == null ? "" : userId);
			jo.put("username", userName == null ? "" : userName);
			jo.put("nickname", nickName == null ? "" : nickName);
			// A null password is written as the encryption of an empty string, so it still
			// produces a "pwd" entry.
			jo.put("pwd", cipher(Cipher.ENCRYPT_MODE, password == null ? "" : password));
			jo.put("headurl", userHeadUrl == null ? "" : userHeadUrl);
			jo.put("sex", sex);
			jo.put("phone", bindPhoneNum == null ? "" : bindPhoneNum);
			jo.put("createby", createBy);
			jo.put("isAuto", isAuto);
			jo.put("realNameState" , realNameState);

			json = jo.toString();
		} catch (Exception e) {
			json = super.toString();
		}
		return json;
	}

	/**
	 * 缓存串中的登录密码：AES加密后Base64，不存明文
	 */
	private static String cipher(int mode, String text) throws Exception {
		// Uses AES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of CACHE_KEY. Their
		// length must be a valid AES key size or init throws. Encryption returns unwrapped Base64,
		// and decryption reads Base64 in DEFAULT mode, which also accepts the unwrapped form.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(CACHE_KEY.getBytes("UTF-8"), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		}
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}

	/**
	 * 解析缓存用String
	 */
	public static User parse(String jsonStr) {
		// isNull is true for an absent key as well as for JSON null, so each missing field keeps
		// its default. Any failure returns null rather than a half-filled user: malformed JSON, a
		// wrong type, or a "pwd" that does not decrypt.
		User user = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			user = new User();
			if (!jsonObj.isNull("userid"))
				user.userId = jsonObj.getString("userid");
			if (!jsonObj.isNull("username"))
				user.userName = jsonObj.getString("username");
			if (!jsonObj.isNull("nickname"))
				user.nickName = jsonObj.getString("nickname");
			if (!jsonObj.isNull("password")) // 旧版本缓存的明文密码
				user.password = jsonObj.getString("password");
			// This is read after the plain "password" key, so when both are present the decrypted
			// "pwd" wins.
			if (!jsonObj.isNull("pwd"))
				user.password = cipher(Cipher.DECRYPT_MODE, jsonObj.getString("pwd"));
			if (!jsonObj.isNull("headurl"))
				user.userHeadUrl = jsonObj.getString("headurl");
			if (!jsonObj.isNull("sex"))
				user.sex = jsonObj.getInt("sex");
			if (!jsonObj.isNull("phone"))
				user.bindPhoneNum = jsonObj.getString("phone");
			if (!jsonObj.isNull("createby"))
				user.createBy = jsonObj.getInt("createby");
			if (!jsonObj.isNull("isAuto"))
				user.isAuto = jsonObj.getInt("isAuto");
			if (!jsonObj.isNull("realNameState"))
				user.realNameState = jsonObj.getInt("realNameState");
		} catch (Exception e) {
			return null;
		}
		return user;
	}

	/**
	 * 解析SDK登陆接口返回json
	 * @param jsonStr
	 * @return
	 */
	public static User parseNetJson(String jsonStr) {
		// Keys here are lowercase ("isauto", "realnamestate"), unlike the cache format. Missing
		// keys keep their defaults, and any parse error returns null.
		User user = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			user = new User();
			if (!jsonObj.isNull("userid"))
				user.userId = jsonObj.getString("userid");
			if (!jsonObj.isNull("username"))
				user.userName = jsonObj.getString("username");
			if (!jsonObj.isNull("nickname"))
				user.nickName = jsonObj.getString("nickname");

			if (!jsonObj.isNull("unixtime"))
				user.unixTime = jsonObj.getString("unixtime");
			if (!jsonObj.isNull("token"))
				user.token = jsonObj.getString("token");

			if (!jsonObj.isNull("phone"))
				user.bindPhoneNum = jsonObj.getString("phone");
			if (!jsonObj.isNull("sex"))
				user.sex = jsonObj.getInt("sex");
			if (!jsonObj.isNull("headurl"))
				user.userHeadUrl = jsonObj.getString("headurl");
			if (!jsonObj.isNull("coin"))
				user.coinNum = jsonObj.getInt("coin");
			if (!jsonObj.isNull("password"))
				user.password = jsonObj.getString("password");
			if (!jsonObj.isNull("isauto"))
				user.isAuto = jsonObj.getInt("isauto");
			if (!jsonObj.isNull("realnamestate"))
				user.realNameState = jsonObj.getInt("realnamestate");

			// This is set unconditionally, so every user built from the login response is
			// CREATE_BY_SDK.
			user.createBy = CREATE_BY_SDK;

		} catch (Exception e) {
			return null;
		}
		return user;
	}
}
