/*
 * Builds a UserItem from user JSON. Top-level keys give identity, dates, membership and security
 * token, and the nested "Detail" object gives contact fields. A photo address is taken from the
 * first available source. Missing keys become 0 or empty text through opt calls. MessageParser
 * uses this for message senders, and only single objects are supported, since getItems returns
 * null.
 */
package com.alvotra.android.fitapp4youlibrary.fitapputils.parsers;

import com.alvotra.android.fitapp4youlibrary.fitapputils.interfaces.Parser;
import com.alvotra.android.fitapp4youlibrary.items.UserItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User parser should parse UserItem automaticly for you
 * 
 * 
 */
public class UserParser implements Parser<UserItem> {

	private static final String ID = "Id";
	private static final String FIRST_NAME = "Firstname";
	private static final String LAST_NAME = "Lastname";
	private static final String BIRTH_DATE = "Birthdate";
	private static final String JOINED_ON_DATE = "JoinedOn";
	private static final String MEMBER_SHIP_ID = "MembershipId";
	private static final String SECURITY_TOKEN = "SecurityToken";
	private static final String DETAIL_OBJECT = "Detail";
	private static final String DETAIL_CITY = "City";
	private static final String DETAIL_EMAIL = "Email";
	private static final String DETAIL_PHONE = "Phone";
	private static final String DETAIL_ADDRESS = "Address";
	private static final String DETAIL_POSTAL_CODE = "Postalcode";
	private static final String GYM_ID = "GymId";

	@Override
	public ArrayList<UserItem> getItems(JSONArray JA, String url) {
		// Always null; use getItem for each object.
		return null;
	}

	@Override
	public UserItem getItem(JSONObject JO, String url) {
		// Returned as null when JO is null, so a message without a sender gets a null UserItem.
		UserItem item = null;

		if (JO != null) {
			item = new UserItem();

			// Without a "Detail" object the contact fields are read from an empty one and stay "".
			JSONObject detail = JO.optJSONObject(DETAIL_OBJECT) != null ? JO.optJSONObject(DETAIL_OBJECT) : new JSONObject();
			item.setFirstName(JO.optString(FIRST_NAME));
			item.setLastName(JO.optString(LAST_NAME));
			// optInt gives 0 when Id is absent or not numeric.
			item.setId(JO.optInt(ID));
			item.setBirthDate(JO.optString(BIRTH_DATE));
			item.setJoinedOnDate(JO.optString(JOINED_ON_DATE));
			item.setMembershipId(JO.optString(MEMBER_SHIP_ID));
			item.setCity(detail.optString(DETAIL_CITY));
			item.setEmail(detail.optString(DETAIL_EMAIL));
			item.setPhone(detail.optString(DETAIL_PHONE));
			item.setAddress(detail.optString(DETAIL_ADDRESS));
			item.setPostalCode(detail.optString(DETAIL_POSTAL_CODE));
			item.setSecurityToken(JO.optString(SECURITY_TOKEN));

			// check what type is the photo for facebook and twitter and other
			// providers
			if (!detail.optString("FacebookId").equals(""))
				item.setPhoto("http://graph.facebook.com/"
						+ detail.optString("FacebookId")
						+ "/picture?width=150&height=150");
			else if (!detail.optString("TwitterId").equals(""))
				item.setPhoto("https://api.twitter.com/1/users/profile_image/"
						+ detail.optString("Twittername") + "?size=original");
			else if (!detail.optString("PhotoBig").equals(""))
				item.setPhoto(url + detail.optString("PhotoBig"));
			else if (!JO.optString("PhotoSmall").equals("")
					&& JO.optString("PhotoBig").equals("")) {
				// Reached only when the Detail keys FacebookId, TwitterId and PhotoBig are all
				// empty. It is used only if the top-level PhotoSmall is non-empty while the
				// top-level PhotoBig is empty; otherwise the photo is left unset here. PhotoBig
				// and PhotoSmall are relative and get url as a prefix.
				item.setPhoto(url + JO.optString("PhotoSmall"));
			}

		}

		return item;
	}
}
