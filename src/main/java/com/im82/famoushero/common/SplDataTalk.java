package com.im82.famoushero.common;

import android.app.Activity;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

/**
 * Game analytics through TalkingData: the start-up steps are reported as events of the channel.
 */
public class SplDataTalk {
	public static void initDataTalking(Activity activity, String appId, String channel) {
		TalkingDataGA.init(activity, appId, channel);
	}

	/**
	 * Each call sends one StartStep event; a repeated step is sent again, not merged.
	 */
	public static void traceStep(String channel, int step) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("channel", channel);
		data.put("step", step);
		TalkingDataGA.onEvent("StartStep", data);
	}
}
