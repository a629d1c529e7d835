/*
 * Reads phone contacts from the Android contacts provider in display-name order, keeping contacts
 * that have a non-empty name and a phone number. For each contact, a second provider query fetches
 * its numbers, and each number becomes its own SystemContactsEntity carrying the contact's name.
 * readContacts returns all of them, while readContactsAfter returns only contacts whose id is
 * above a given value and also stores that id in the entity's type. Both return null rather than
 * an empty list when the first query finds nothing.
 */
package com.jalriren.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.jalriren.app.ui.entity.SystemContactsEntity;

import java.util.ArrayList;

/**
 * the contact dao is used to query the system's contacts.
 */
public class ContactsDao {

    /**
     * Created when the class loads; getInstance returns this object.
     */
    private static ContactsDao instance = new ContactsDao();

    private ContactsDao() {
    }

    //the query's projection to querying.
    String[] projection = {
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,
            ContactsContract.Contacts._ID
    };

    //the phone's projection to querying
    String[] phoneProjection = {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TYPE
    };

    /**
     * instance a contact's dao
     */
    public synchronized static ContactsDao getInstance() {
        if (instance == null) {
            instance = new ContactsDao();
        }
        return instance;
    }

    /**
     * read contacts from system's content resolver
     */
    public ArrayList<SystemContactsEntity> readContacts(Context context) {
        // The name must be present and non-empty, and HAS_PHONE_NUMBER must be 1, so the per-row
        // phone check below normally passes.
        String where = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";

        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, where,
                null, "display_name COLLATE LOCALIZED ASC");
        // A missing cursor or no matching contacts gives null rather than an empty list.
        if (cursor == null) {
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        try {
            cursor.moveToFirst();
        } catch (Exception e) {
            cursor.close();
            return null;
        }
        ArrayList<SystemContactsEntity> entities = new ArrayList<SystemContactsEntity>();
        try {
            //loop retrieve the contact.
            while (cursor.isAfterLast() == false) {
                int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                // Indexes 0 and 1 follow the projection order: the display name first, then the
                // phone flag.
                int hasPhoneNum = cursor.getInt(1);
                if (hasPhoneNum > 0) {
                    String name = cursor.getString(0);
                    // Numbers are fetched per contact, matched on its id.
                    String phoneWhere = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;
                    Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, phoneWhere, null, null);
                    if (phones == null) {
                        // A null phone cursor ends the scan early and returns the numbers gathered
                        // so far; the finally block still closes the contacts cursor.
                        return entities;
                    }
                    try {
                        if (phones.moveToFirst()) {
                            do {
                                String phoneNumber = phones.getString(0);
                                // A contact with two numbers gives two entries with the same name.
                                SystemContactsEntity contact = new SystemContactsEntity();
                                contact.setName(name);
                                contact.setPhone(phoneNumber);

                                entities.add(contact);
                            } while (phones.moveToNext());
                        }
                    } catch (Exception e) {
                        // A failure while reading one contact's numbers is printed, and the scan
                        // moves on to the next contact.
                        e.printStackTrace();
                    } finally {
                        phones.close();
                    }
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Any other failure discards the collected list and returns null.
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * load the contacts whose id is greater than the given one.
     */
    public ArrayList<SystemContactsEntity> readContactsAfter(Context context, int lastTime) {
        // lastTime is compared with the contact _ID, not with a time: with lastTime 120, only
        // contacts whose id is above 120 are read.
        String where = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                + ContactsContract.Contacts.DISPLAY_NAME + " != '' ) AND (" +
                ContactsContract.Contacts._ID + " > "
                + lastTime + " ))";
        ArrayList<SystemContactsEntity> entities = new ArrayList<SystemContactsEntity>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, where,
                null, "display_name COLLATE LOCALIZED ASC");
        if (cursor == null) {
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        try {
            cursor.moveToFirst();
        } catch (Exception e) {
            cursor.close();
            return null;
        }

        while (cursor.isAfterLast() == false) {
            int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            int hasPhoneNum = cursor.getInt(1);
            if (hasPhoneNum > 0) {
                String name = cursor.getString(0);
                String phoneNumber = null;

                String phoneWhere = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId;
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, phoneWhere, null, null);
                // Unlike readContacts, a null phone cursor here just skips that contact.
                if (phones != null && phones.moveToFirst()) {
                    do {
                        phoneNumber = phones.getString(0);
                        SystemContactsEntity contact = new SystemContactsEntity();
                        contact.setName(name);
                        contact.setPhone(phoneNumber);
                        // The contact id goes into the type field, which lets a caller find the
                        // highest id that was read.
                        contact.setType(contactId);

                        entities.add(contact);
                    } while (phones.moveToNext());
                }
                if (phones != null) {
                    phones.close();
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return entities;
    }
}
