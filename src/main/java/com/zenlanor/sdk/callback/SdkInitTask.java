package com.zenlanor.sdk.callback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 启动统计：首次调用登录时上报一次，设备信息在公共参数中
 */
public class SdkInitTask extends StatsRequest {

	@Override
	public void fillParams(ArrayList<HashMap<String, Object>> paramsList) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", 601);
		params.put("id", 1);
		params.put("errorlog", "");
		paramsList.add(params);
	}

}
