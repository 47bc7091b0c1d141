/*
 * Builds MessagesItem objects from message JSON, and getItems maps each array index through
 * getItem. Flat fields are read with opt calls, so missing keys fall back to 0, false or empty
 * text. The nested "Sender" object is then handed to UserParser and the nested "Event" object to
 * EventParser, both with the same url.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.EventItem;
import com.alvotra.android.fitapp4youlibrary.items.MessagesItem;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is for parsing <b>MessageItem</b>.
 * 
 * 
 */
public class MessageParser implements Parser<MessagesItem> {

	private static final String PUSH_NOTIFICATION = "PushNotification";
	private static final String REWARD_CODE = "RewardCode";
	private static final String REWARD_EXPIRE_DATE = "RewardExpireDate";
	private static final String ID = "Id";
	private static final String SENDER_ID = "SenderId";
	private static final String RECIPIENT_ID = "RecipientId";
	private static final String SENT_ON = "SentOn";
	private static final String SUBJECT = "Subject";
	private static final String MESSAGE = "Message";
	private static final String STATUS = "Status";
	private static final String USER_OBJECT = "Sender";
	private static final String IS_LIKEABLE = "IsLikeable";
	private static final String TYPE = "Type";
	private static final String EVENT_DATE = "EventDate";
	private static final String EVENT_ID = "EventId";
	private static final String EVENT_OBJECT = "Event";

	@Override
	public ArrayList<MessagesItem> getItems(JSONArray JA, String url) {
		ArrayList<MessagesItem> messages = new ArrayList<MessagesItem>();

		// JA must be non-null. Non-object entries come back from optJSONObject as null, and
		// getItem maps them to null. That null is still added, so the list has as many elements as
		// JA has entries.
		for (int i = 0; i < JA.length(); i++) {
			messages.add(getItem(JA.optJSONObject(i), url));
		}

		return messages;
	}

	@Override
	public MessagesItem getItem(JSONObject JO, String url) {
		// Stays null when JO is null, and callers must handle that.
		MessagesItem messageItem = null;

		if (JO != null) {
			messageItem = new MessagesItem();
			messageItem.setId(JO.optInt(ID));
			messageItem.setSenderId(JO.optInt(SENDER_ID));
			messageItem.setRecipientId(JO.optInt(RECIPIENT_ID));
			messageItem.setSentOn(JO.optString(SENT_ON));
			messageItem.setSubject(JO.optString(SUBJECT));
			messageItem.setMessage(JO.optString(MESSAGE));
			messageItem.setStatus(JO.optString(STATUS));
			messageItem.setLikeAble(JO.optBoolean(IS_LIKEABLE));
			messageItem.setType(JO.optString(TYPE));
			messageItem.setEventDate(JO.optString(EVENT_DATE));
			messageItem.setPushNotification(JO.optBoolean(PUSH_NOTIFICATION));
			messageItem.setRewardCode(JO.optString(REWARD_CODE));
			messageItem.setRewardExpireDate(JO.optString(REWARD_EXPIRE_DATE));

			// A new UserParser is made for each message. With no Sender object, userObject is null
			// and UserParser.getItem returns null, so the sender is null.
			UserParser userParser = new UserParser();
			JSONObject userObject = JO.optJSONObject(USER_OBJECT);
			UserItem senderUserItem = userParser.getItem(userObject, url);
			messageItem.setSender(senderUserItem);

			EventParser eventParser = new EventParser();
			// optJSONObject yields null when Event is absent or is not an object, and that null is
			// passed to EventParser as is.
			JSONObject eventObject = JO.optJSONObject(EVENT_OBJECT);
			EventItem eventItem = eventParser.getItem(eventObject, url);
			messageItem.setEvent(eventItem);

		}

		return messageItem;
	}

}
