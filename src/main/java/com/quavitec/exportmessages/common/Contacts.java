/*
 * Reads people from the Android contacts provider into Contact objects. getOwnerContact builds the
 * device owner from the profile's name and thumbnail plus the SIM line number, and returns null if
 * anything throws. getAllContacts walks every contact and, for those flagged as having a phone
 * number, runs a second per-contact query for normalized numbers. generatePhoneToContactMap
 * indexes contacts by those numbers, loading all contacts itself when given null.
 */
package com.quavitec.exportmessages.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quavitec.exportmessages.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Contacts
{
	public static Contact getOwnerContact(Activity activity)
	{
		Cursor contactCursor = null;
		Contact contact;

		try
		{
			contactCursor = activity.getContentResolver().query(
					ContactsContract.Profile.CONTENT_URI,
					new String[] { ContactsContract.Profile.DISPLAY_NAME, ContactsContract.Profile.PHOTO_THUMBNAIL_URI },
					null,
					null,
					null);

			// If the profile is empty, moveToFirst fails and CursorUtils catches the read error
			// and returns "", so the name and image URI come back empty rather than throwing.
			contactCursor.moveToFirst();
			String displayName = CursorUtils.getValueAsString(contactCursor, ContactsContract.Profile.DISPLAY_NAME);
			String imageUri = CursorUtils.getValueAsString(contactCursor, ContactsContract.Profile.PHOTO_THUMBNAIL_URI);

			contact = new Contact();
			contact.setDisplayName(displayName);
			contact.setImageUri(imageUri);

			// Get phone numbers
			final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the line number can throw, for example without the phone permission; the
			// catch below then makes the whole method return null.
			String simNumber = telephonyManager.getLine1Number();
			String normalizedPhoneNumber = PhoneNumberUtils.normalizePhoneNumber(activity, simNumber);
			contact.addPhoneNumber(normalizedPhoneNumber);

		}
		catch (Exception ex)
		{
			Log.e("Contacts", "Exception occurred.", ex);
			return null;
		}
		finally
		{
			if (contactCursor != null && !contactCursor.isClosed())
				contactCursor.close();
		}

		return contact;
	}

	public static List<Contact> getAllContacts(Activity activity)
	{
		List<Contact> contacts = new ArrayList<>();
		Cursor contactCursor = null;

		try
		{
			ContentResolver cr = activity.getContentResolver();
			contactCursor = cr.query(
					ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER },
					null,
					null,
					null);

			while (contactCursor.moveToNext())
			{
				String id = CursorUtils.getValueAsString(contactCursor, ContactsContract.Contacts._ID);
				String displayName = CursorUtils.getValueAsString(contactCursor, ContactsContract.Contacts.DISPLAY_NAME);
				String imageUri = CursorUtils.getValueAsString(contactCursor, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);

				Contact contact = new Contact();
				contact.setContactId(id);
				contact.setDisplayName(displayName);
				contact.setImageUri(imageUri);

				// Contacts flagged as having no phone number skip the phone query and are added
				// with no numbers. An unparsable flag value such as "" throws
				// NumberFormatException into the outer catch.
				if (Integer.parseInt(CursorUtils.getValueAsString(contactCursor, ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0)
				{
					// Query and loop for every phone number of the contact
					Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[] { id },
							null);

					while (phoneCursor.moveToNext())
					{
						String phoneNumber = CursorUtils.getValueAsString(phoneCursor, ContactsContract.CommonDataKinds.Phone.NUMBER);
						String normalizedPhoneNumber = PhoneNumberUtils.normalizePhoneNumber(activity, phoneNumber);
						// Numbers that normalize to null or "" are dropped here, unlike in
						// getOwnerContact.
						if (normalizedPhoneNumber != null && normalizedPhoneNumber.length() > 0)
							contact.addPhoneNumber(normalizedPhoneNumber);
					}

					phoneCursor.close();
				}

				contacts.add(contact);
			}
		}
		catch (Exception ex)
		{
			Log.e("Contacts", "Exception occurred.", ex);
			// Returns the contacts gathered before the failure; the contact being built at that
			// moment is not added.
			return contacts;
		}
		finally
		{
			if (contactCursor != null)
				contactCursor.close();
		}

		return contacts;
	}

	public static HashMap<String, Contact> generatePhoneToContactMap(Activity activity, List<Contact> contacts)
	{
		HashMap<String, Contact> phoneToContactMap = new HashMap<>();

		try
		{
			if (contacts == null)
				contacts = getAllContacts(activity);

			for (Contact contact : contacts)
			{
				// HashMap.put overwrites, so a number shared by two contacts maps to the later one
				// in list order.
				for (String phoneNumber : contact.getPhoneNumbers())
					phoneToContactMap.put(phoneNumber, contact);
			}
		}
		catch (Exception ex)
		{
			Log.e("Contacts", "Exception occurred.", ex);
		}

		return phoneToContactMap;
	}
}
