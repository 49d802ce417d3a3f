/*
 * Opens a SQLite database file whose encryption key is itself stored encrypted, and runs SQL
 * against it. The constructor unlocks the native crypto component through initSoComponent, which
 * passes the library password together with a device password built from IMEI and IMSI.
 * initDatabase must then succeed before executeSql or queryTable do anything. Until it does, they
 * record -28 in errorCode and return null. On first use initDatabase generates a random key and
 * stores it encrypted through KeyStorage; later it reads the key back and decrypts it through the
 * component.
 */
package com.renlelio.SecureCredential.storage;

import SQLite3.Database;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.ComponentSelector;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EncryptedDatabase {
    /** Length of a new database key, whatever the length of the user id. */
    private static final int KEY_LENGTH = 32;
    private Context context;
    /**
     * Null until initDatabase has applied the key; executeSql and queryTable check it before
     * touching the database.
     */
    private Database db;
    private File file;
    /**
     * Password for the native library, replaced by the constructor's soPassword when
     * isDefaultSoPassword is false.
     */
    private String password = "1111";
    /**
     * Last failure from executeSql or queryTable: -28 when no database is open, -1 on a SQLite
     * error. A later success does not reset it.
     */
    private int errorCode;
    private String logTag = "SqliteService";
    private String sourceFile = "Base_OAOperate.java";
    private SystemInfoUtil systemInfoUtil;
    private CryptoComponent component;
    static KeyStorage crypto;
    private CredentialService deviceIdProvider;
    public EncryptedDatabase(Context context, boolean isDefaultSoPassword, String soPassword) {
        this.context = context;
        systemInfoUtil = new SystemInfoUtil(this.context);
        deviceIdProvider = new CredentialService(this.context);
        component = ComponentSelector.getInstance();
        if(!isDefaultSoPassword){
            password = soPassword;
        }
        // The result is not kept; the constructor completes whether or not initialization
        // succeeded.
        initSoComponent(password);

    }

    public static void noOp() {}

    /**
     * 初始化so库
     * @param psw 使用so库的密码
     * @return 是否初始化成功
     */
    public int initSoComponent(String psw) {
        // Stays -1 if the package lookup fails; -22 is returned if the lookup gives no source
        // path, otherwise the checked result from the component.
        int result = -1;
        String filePath = context.getFilesDir().getPath();
        String apkPath = null;
        try {
            apkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GetLog.ShowLog(logTag, "get apk path error:"+e.getMessage(), "E");
            return result;
        }
        if(apkPath == null||apkPath.equals("")) {
            GetLog.ShowLog(logTag, "the apk_path is null", "E");
            return -22;
        }
        String imei = systemInfoUtil.getIMEI();
        String imsi = systemInfoUtil.getIMSI();
        // This local hides the field. It holds the device password, IMEI followed by IMSI when an
        // IMSI is present, while the library password arrives as psw.
        String password = imei;
        if(imsi != null){
            password += imsi;
        }
        result = component.InitSoComponent(psw, filePath, password, apkPath);
        result = ResultUtil.CoreComponentResultCheck(result);
        return result;
    }

    /**
     * 指定数据库名称，打开数据库，如果指定文件不存在，则创建该数据库
     * @param databaseName 数据库名称
     * @return 返回初始化结果
     */
    public int initDatabase(String databaseName, String keyalias, String userId, String mothed) {
        // Resolved under the app's database directory; the parent directory is created if missing
        // so that open can create the file.
        file = context.getDatabasePath(databaseName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // db is set only after the key has been applied. Once db is set, later calls return 0
        // without reopening.
        if (db == null) {
            try {
                Database opened = new Database();
                // read/write and create
                opened.open(file.getPath(), 6);
                // Stored encrypted key for this database name; a blank value means first use and
                // leads to key generation below.
                String ciperKey = KeyStorage.readDatabaseKey(context, databaseName);

                // A null device id returns -38 before any key work; db stays null, so a later call
                // starts over.
                String deviceId = deviceIdProvider.getDeviceId(context);
                if (deviceId == null){
                    return -38;
                }
                // The device key is looked up by a credential built from user id, device id and
                // method; an empty result returns -10.
                String ciperUserId = KeyStorage.getDeviceKey(context, CredentialService.buildCredential(userId, deviceId, mothed));
                String key = null;
                if (ciperUserId.equals("")){
                    return -10;
                }
                // Key type handed to the component: 101 when item 7 of the decoded device key is
                // absent, otherwise 103. The same test is used when writing and reading the key.
                int ENCkeyType = component.GetCertItem(Base64.decode(ciperUserId.getBytes(), 0), 7) == null ? 101 : 103;
                if (ciperKey.trim().equals("")) {
                    // First use: a random key of KEY_LENGTH characters is encrypted with the
                    // device key's bytes and saved Base64-encoded, so the next open takes the
                    // decrypt branch.
                    key = RandomKeyGenerator.generateKey(KEY_LENGTH);
                    GetLog.ShowLog(sourceFile, "DataBase key generated", "D");
                    byte[] encryptKey = component.ExtPubKeyEncrypt(ENCkeyType, ciperUserId.getBytes(), key.getBytes());
                    String encryptString = Base64.encodeToString(encryptKey, 0);
                    GetLog.ShowLog(sourceFile, "DataBase encrypt key is:" + encryptKey, "D");
                    KeyStorage.writeDatabaseKey(context, databaseName, encryptString);
                    //如果ciperKey不为空，则解密key
                }else{
                    byte[] ciperKeyByte = Base64.decode(ciperKey.getBytes(), 0);
                    // Decryption uses keyalias and mothed; a null result returns -14, the same
                    // code used for a SQLite error.
                    byte[] decryptKeyByte = component.DecryptData(ENCkeyType, keyalias, ciperKeyByte, mothed);
                    if(decryptKeyByte == null){
                        return -14;
                    }
                    key = new String(decryptKeyByte);
                    GetLog.ShowLog(sourceFile, "DataBase key decrypted", "D");
                }
                // The key is applied before db is assigned, so executeSql and queryTable never see
                // a handle without its key.
                opened.key(key);
                db = opened;
            } catch (SQLite3.Exception e) {
                GetLog.ShowLog(sourceFile, "init database error:"+e.getMessage(), "E");
                return -14;
            }
        }
        return 0;
    }

    /**
     * 执行sql语句
     * @param sql 对数据库的操作sql语句
     * @return 返回受影响的行数
     */
    public Long executeSql(String sql) {
        Long result = null;
        try {
            if (db != null) {
                db.exec(sql, null);
                // changes() gives the rows touched by the last statement, e.g. 3 after an UPDATE
                // that matched three rows.
                result = db.changes();
            } else {
                errorCode = -28;
            }
        } catch (SQLite3.Exception e) {
            GetLog.ShowLog(sourceFile, "execute sql error ：" + e.getMessage(), "D");
            errorCode = -1;
        }
        return result;
    }

    /**
     * 执行对数据库的查询操作
     * @param sql 查询语句
     * @return 返回查询结果
     */
    public List<String[]> queryTable(String sql) {
        // Created lazily on the first row, so the method returns null rather than an empty list
        // when there are no rows or the query fails.
        List<String[]> result = null;
        if (db != null) {
            try {
                // get_table loads the whole result into memory; each row arrives as a String[] of
                // column values.
                Iterator iterator = db.get_table(sql).rows.iterator();
                while (iterator.hasNext()) {
                    String[] b = (String[])iterator.next();
                    if (result == null) {
                        result = new ArrayList<String[]>();
                    }
                    result.add(b);
                }
            } catch (SQLite3.Exception e) {
                GetLog.ShowLog(sourceFile, "execute query sql error ：" + e.getMessage(), "D");
                errorCode = -1;
            }
        } else {
            errorCode = -28;
        }
        return result;
    }

    /**
     * 获取错误码
     * @return 错误码
     */
    public int getErrorCode(){
        return errorCode;
    }
}
