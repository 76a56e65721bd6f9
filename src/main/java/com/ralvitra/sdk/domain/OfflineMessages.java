/*
 * Groups device messages and official message summaries into two lists that start empty and are
 * never replaced; the getters return these same lists, so callers add to them directly.
 */
package com.ralvitra.sdk.domain;

import java.util.ArrayList;
import java.util.List;

public class OfflineMessages {
	private List<ReceivedDeviceMessage> mDeviceMessageList = new ArrayList<ReceivedDeviceMessage>();
	private List<OfficialMessageSummary> mOfficialSummaryMsgList = new ArrayList<OfficialMessageSummary>();
	
	public List<ReceivedDeviceMessage> getDeviceMessageList() {
		return mDeviceMessageList;
	}
	public List<OfficialMessageSummary> getOfficialSummaryMsgList() {
		return mOfficialSummaryMsgList;
	}
}
