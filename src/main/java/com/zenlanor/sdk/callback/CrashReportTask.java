package com.zenlanor.sdk.callback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 崩溃日志上报
 */
public class CrashReportTask extends StatsRequest {

	private String errorlog;

	public CrashReportTask(String errorlog) {
		this.errorlog = errorlog;
	}

	@Override
	public void fillParams(ArrayList<HashMap<String, Object>> paramsList) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", 601);
		params.put("id", 2);
		params.put("errorlog", errorlog);
		paramsList.add(params);
	}

}
