package com.zenlanor.sdk.api;

/**
 * SDK配置信息，游戏继承此类并提供appid、appkey和屏幕方向。<br/>
 * 渠道号和地区由SDK在初始化时从res/raw/cy_channel、cy_region读取并设置。
 */
public abstract class AbsSDKConfig {

	private long channelId;

	private String region = "0";

	/**
	 * 游戏的appid，不能为0
	 */
	public abstract long getAppId();

	/**
	 * 游戏的appkey，不能为空
	 */
	public abstract String getAppKey();

	/**
	 * 游戏的屏幕方向：Configuration.ORIENTATION_PORTRAIT或Configuration.ORIENTATION_LANDSCAPE
	 */
	public abstract int getOrientation();

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * 品牌标识，默认"0"
	 */
	public String getBrand() {
		return "0";
	}

	/**
	 * 是否全屏，默认全屏
	 */
	public boolean isFullScreen() {
		return true;
	}

	/**
	 * SDK类型，默认0
	 */
	public int getSdkType() {
		return 0;
	}
}
