// Plain stand-in for the TalkingData analytics SDK (TCAgent): events are only kept in memory.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCAgent {
	/** Every event seen, as {eventId, label}. */
	public static final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());

	public static void onEvent(Context context, String eventId, String label)
	{
		events.add(new String[] { eventId, label });
	}
}
