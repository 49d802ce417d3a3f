package com.renlelio.SecureCredential.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's small stored values, in the private preferences "SecureCredential.KeyStorage": the
 * encrypted key of each encrypted database ("db." + database name), the user's credential
 * certificate for each credential ("credential." + CredentialService.buildCredential(...), Base64),
 * the generated device id and the MAC address.
 */
public class KeyStorage {

    public static final String DEFAULT_MAC = "00:00:00:00:00:00";
    static final String PREFERENCES = "SecureCredential.KeyStorage";
    static final String CREDENTIAL = "credential.";
    private static final String DATABASE = "db.";
    private static final String STORED_ID = "storedId";
    private static final String MAC = "mac";

    public KeyStorage() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The encrypted key of the database, "" if it has none yet. */
    public static String readDatabaseKey(Context context, String databaseName) {
        return preferences(context).getString(DATABASE + databaseName, "");
    }

    public static void writeDatabaseKey(Context context, String databaseName, String encryptedKey) {
        preferences(context).edit().putString(DATABASE + databaseName, encryptedKey).commit();
    }

    /** The credential's certificate (Base64), "" if none is stored. */
    public static String getDeviceKey(Context context, String credential) {
        return preferences(context).getString(CREDENTIAL + credential, "");
    }

    public static String readStoredId(Context context) {
        return preferences(context).getString(STORED_ID, null);
    }

    public static void writeStoredId(Context context, String id) {
        preferences(context).edit().putString(STORED_ID, id).commit();
    }

    /** The stored MAC address, DEFAULT_MAC while none is stored. */
    public static String readStoredMac(Context context) {
        return preferences(context).getString(MAC, DEFAULT_MAC);
    }

    public static void storeMac(Context context, String mac) {
        preferences(context).edit().putString(MAC, mac).commit();
    }
}
