/*
 * Stand-in for the phone's own stores, which only a device has: the SMS and MMS providers and the
 * contacts provider with the owner's profile. For Robolectric runs only (the tests and the README's
 * start): one in-memory SQLite database behind the authorities sms, mms and com.android.contacts,
 * with just the tables and columns the app reads. The last path segment of a URI names its table
 * (content://mms/5/addr reads addr), or the authority where there is none (content://sms/ reads
 * sms). content://mms/part/<id> opens the file that the part's _data column names, as on a phone.
 */
package com.quavitec.exportmessages.stubs;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class PhoneStores extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Grants the manifest's permissions, as an install does below SDK 23, gives the SIM the owner's
     * number and country, and registers the stores.
     */
    public static PhoneStores install(String ownerNumber, String simCountryIso) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setLine1Number(ownerNumber);
        shadowOf(telephonyManager).setSimCountryIso(simCountryIso);
        ProviderInfo info = new ProviderInfo();
        info.authority = "sms;mms;com.android.contacts";
        return Robolectric.buildContentProvider(PhoneStores.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, body TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, date INTEGER, m_type INTEGER)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, _data TEXT, text TEXT, cl TEXT)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT)");
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? uri.getAuthority() : segments.get(segments.size() - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query("part", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads the phone's stores.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app only reads the phone's stores.");
    }
}
