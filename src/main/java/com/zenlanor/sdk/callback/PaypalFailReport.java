/*
 * Stats report that, when sent, appends one command map with cmd 601, id 10 and an empty errorlog.
 */
package com.zenlanor.sdk.callback;

import java.util.ArrayList;
import java.util.HashMap;

public class PaypalFailReport extends StatsRequest {

	@Override
	public void fillParams(ArrayList<HashMap<String, Object>> paramsList) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", 601);
		params.put("id", 10);
		params.put("errorlog", "");
		paramsList.add(params);
	}

}
