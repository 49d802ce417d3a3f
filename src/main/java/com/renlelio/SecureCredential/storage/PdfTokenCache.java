/*
 * Returns the password for a PDF by finding a token keyed to the SHA-256 hash of the file's
 * contents and decrypting it with the crypto component. The token comes from a local cache or from
 * the server. getPdfPassword drives the flow: hash the file and make sure the pdfToken table
 * exists in the app-private database. Unless forceRemote is set, it reuses a cached token that has
 * not expired; otherwise it calls requestPdfToken and replaces the cached row. Each SQL helper
 * opens the database, runs one statement and closes it again, so no handle is kept between calls.
 * Failures return null, and several of them leave a code in resultCode.
 */
package com.renlelio.SecureCredential.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.ComponentSelector;
import com.renlelio.SecureCredential.CoreComponent.CryptoComponent;
import com.renlelio.SecureCredential.model.NetResponse;
import com.renlelio.SecureCredential.network.NetRequest;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PdfTokenCache {
    private Context context;
    /**
     * Android database name passed to openOrCreateDatabase by every SQL helper.
     */
    private String databaseName = "token";
    private String hashAlgorithm = "SHA-256";
    private String logTag = "PDFService";
    /**
     * Last failure code: -1 for hashing, decryption or business code 4, -28 when the database
     * cannot be opened, or a code mapped by ResultUtil from the server reply.
     */
    private int resultCode;
    private CryptoComponent component;
    static KeyStorage crypto;
    CredentialService deviceIdProvider;
    /**
     * component is the shared instance from ComponentSelector; deviceIdProvider supplies the
     * device id used for the server request and the device key lookup.
     */
    public PdfTokenCache(Context context) {
        this.context = context;
        component = ComponentSelector.getInstance();
        deviceIdProvider = new CredentialService(this.context);
    }



    /**
     *
     * @param forceRemote 是否跳过本地缓存，直接向服务器请求token
     * @param alias 密钥别名，服务器端获取的密钥的别名
     * @param file pdf的本地路径
     * @param userId 用户ID
     * @return 返回PDF二次加密时需要使用的密码
     */
    public String getPdfPassword(boolean forceRemote, String alias, String file, String userId, String mothed){
        // CredentialService must be set up first; without an appKey nothing else runs.
        if(CredentialService.appKey == null || CredentialService.appKey.equals("")){
            GetLog.ShowLog(logTag, "must init befor", "E");
            return null;
        }
        String token = null;
        // Save times are stored at minute precision in this pattern, and the same instance parses
        // them back.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        Date now = new Date(System.currentTimeMillis());
        // The cache key is the hash of the file's bytes, so a moved or renamed copy of the same
        // PDF finds the same row.
        String fileHash = computeFileHash(file, hashAlgorithm);
        if(fileHash == null){
            GetLog.ShowLog(logTag, "getFileHash error in getPdfPass method", "D");
            return null;
        }
        // The first call creates the table; later calls find it in sqlite_master and skip the
        // create.
        String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='pdfToken'";
        int tableCount = queryCount(sql);
        if(tableCount == 0){
            String creatPdfTokenTable = "create table pdfToken(_id integer primary key autoincrement, fileHash text, token text,validity text,savetime text)";
            executeSql(creatPdfTokenTable);
        }
        // With forceRemote the cache is never read, but the fetched token still replaces the
        // cached row.
        if(!forceRemote) {
            //本地DB中存在token值
            List<String[]> localToken = queryTokens("select token,validity,savetime from pdfToken where fileHash=?", new String[]{fileHash});
            if (localToken != null) {
                // Only the first matching row is used; the delete-then-insert below keeps one row
                // per hash.
                token = localToken.get(0)[0];
                //该token是否在有效期内
                String validity = localToken.get(0)[1];
                String saveTime = localToken.get(0)[2];
                if (token != null && !token.equals("")) {
                    int tokenValidity = Integer.valueOf(validity);
                    try {
                        // Expiry is save time plus validity in minutes. A token saved at 12:00
                        // with validity 30 expires at 12:30, so at 12:31 it is dropped and fetched
                        // again.
                        Date savedTime = format.parse(saveTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(savedTime);
                        //token过期时间（时间+凭据有效时间）
                        calendar.add(Calendar.MINUTE, tokenValidity);
                        //如果token已经失效
                        if (calendar.getTime().before(now)) {
                            token = null;
                        }
                    } catch (ParseException e) {
                        GetLog.ShowLog(logTag, "validity time error:" + e.getMessage(), "D");
                        token = null;
                    }
                } else {
                    token = null;
                }
            }
        }
        // The device id is needed even for a cached token, because the device key lookup below
        // uses it.
        String deviceId = deviceIdProvider.getDeviceId(context);
        if (deviceId == null){
            GetLog.ShowLog(logTag, "ciperDeviceId is null", "E");
            return null;
        }
        //本地DB中不存在token值
        if(token == null){
            NetResponse response = requestPdfToken(fileHash, deviceId, userId, mothed);
            token = response.getToken();
            String validity = response.getValidity();
            if(token == null){
                GetLog.ShowLog(logTag, "getPdfNetToken error in getPdfPass method", "D");
                return null;
            }
            // Old rows for this hash are removed before the insert; bound arguments keep the hash
            // and token out of the SQL text.
            executeSql("delete from pdfToken where fileHash=?", new Object[]{fileHash});
            // The save time is now, in the pattern above, which the expiry check later parses.
            executeSql("insert into pdfToken (fileHash, token,validity,savetime) values(?,?,?,?)",
                    new Object[]{fileHash, token, validity, format.format(now)});
        }
        // An empty device key returns null without decrypting and without setting resultCode.
        String ciperUserId = KeyStorage.getDeviceKey(context, CredentialService.buildCredential(userId, deviceId, mothed));

        String decryptTokenStr;
        if (!ciperUserId.equals("")){
            //解密pdf token
            int algorithm = component.GetCertItem(Base64.decode(ciperUserId.getBytes(), 0), 7) == null ? 101 : 103;
            // The key type is chosen as in EncryptedDatabase: 101 when item 7 of the decoded
            // device key is absent, otherwise 103. The token, cached or fresh, is Base64
            // ciphertext, and its decrypted bytes become the password string.
            byte[] tokenByte = Base64.decode(token.getBytes(), 0);
            byte[] decryptTokenByte = component.DecryptData(algorithm, alias, tokenByte, mothed);
            if(decryptTokenByte == null || decryptTokenByte.length == 0){
                GetLog.ShowLog(logTag, "get decryptTokenByte error", "D");
                resultCode = -1;
                return null;
            }
            decryptTokenStr = new String(decryptTokenByte);
            GetLog.ShowLog(logTag, "decrypt token success", "D");
            return decryptTokenStr;
        }

        return null;
    }







    /**
     * 向证书服务器请求pdf的token，网络请求
     * @param fileHash 文件哈希
     * @param userId 用户ID
     * @return 返回服务器响应
     */
    private NetResponse requestPdfToken(String fileHash, String deviceId, String userId, String method){
        NetResponse response;
        // appId and appSecret come from CredentialService's static state.
        NetRequest request = new NetRequest(context, component, "", CredentialService.appId, CredentialService.appSecret);
        // The random key passed to send is as long as userId, e.g. 8 characters for an 8-character
        // id.
        response = request.send(RandomKeyGenerator.generateKey(userId.length()), CredentialService.serverAddress, userId, deviceId, fileHash, method);
        int errorCode = response.getStatusCode();
        GetLog.ShowLog(logTag, "GetPdfDecryptTokenRequest AgentNet.Request = " + errorCode, "V");
        // Only HTTP 200 goes on to the body and business checks; other statuses are mapped by
        // NetResultCheck.
        if(errorCode == 200){
            resultCode = ResultUtil.resultCheck(response.getBody());
            if(resultCode == 0){
                // Business code 4 is reported as -1 instead of being passed to businessCheck.
                if (response.getBusinessCode()==4){
                    resultCode=-1;
                }else{
                    resultCode = ResultUtil.businessCheck(response.getBusinessCode());
                    if(resultCode == 0){
                        GetLog.ShowLog(logTag, "GetPdfDecryptToken result=" + response.getToken(), "D");
                        return response;
                    }
                }
            }
        }else{
            resultCode = ResultUtil.NetResultCheck(errorCode);
        }
        GetLog.ShowLog(logTag, "get pdfToken result:" + resultCode, "D");
        // The response is returned on failure too, and getPdfPassword checks its token for null.
        return response;
    }

    /**
     * Hashes the whole file at filePath with alg and returns the digest Base64-encoded. On an I/O
     * or algorithm error it sets resultCode to -1 and returns null.
     */
    private String computeFileHash(String filePath, String alg){
        FileInputStream stream = null;
        DigestInputStream digestStream = null;
        try {
            stream = new FileInputStream(filePath);
            MessageDigest sha = MessageDigest.getInstance(alg);
            digestStream = new DigestInputStream(stream, sha);
            // The loop body is empty because each read through DigestInputStream updates the
            // digest. The loop ends at end of file, when read returns -1.
            byte[] readBuffer = new byte[1024 * 1024];
            while (digestStream.read(readBuffer) > 0) ;
            sha = digestStream.getMessageDigest();
            byte[] hash = sha.digest();
            return Base64.encodeToString(hash, 0);
        } catch (IOException e) {
            GetLog.ShowLog(logTag, "getFileHash error=" + e.getMessage(), "E");
            resultCode = -1;
        } catch (NoSuchAlgorithmException e) {
            GetLog.ShowLog(logTag, "getFileHash error=" + e.getMessage(), "E");
            resultCode = -1;
        } finally {
            try {
                if (digestStream != null) {
                    digestStream.close();
                }
                if(stream!=null) {
                    stream.close();
                }
            } catch (IOException e) {
                GetLog.ShowLog(logTag, "getFileHash error=" + e.getMessage(), "E");
                resultCode = -1;
                // a failed close discards any hash or pending exception
                return null;
            }
        }
        return null;
    }

    /**
     * sql执行insert，update，delete，create操作
     * @param sql sqL语句
     */
    public void executeSql(String sql){
        // Opens the database for one statement and closes it afterwards; a null handle records
        // -28.
        SQLiteDatabase dataBase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        if(dataBase != null) {
            dataBase.execSQL(sql);
            dataBase.close();
        }else {
            resultCode = -28;
        }
    }

    /**
     * Works like the public overload but binds bindArgs to the ? placeholders.
     */
    private void executeSql(String sql, Object[] bindArgs){
        SQLiteDatabase dataBase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        if(dataBase != null) {
            dataBase.execSQL(sql, bindArgs);
            dataBase.close();
        }else {
            resultCode = -28;
        }
    }

    /**
     * 执行查询语句
     * @param sql sql语句
     * @return 返回查询结果
     */
    public List<String[]> queryTokens(String sql){
        return queryTokens(sql, null);
    }

    /**
     * Rows are read by the column names token, validity and savetime, so the query must select
     * those three columns.
     */
    private List<String[]> queryTokens(String sql, String[] selectionArgs){
        List<String[]> result = null;
        SQLiteDatabase dataBase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        if(dataBase != null) {
            Cursor cursor = dataBase.rawQuery(sql, selectionArgs);
            // moveToFirst is false for an empty result, which leaves result null.
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int column1 = cursor.getColumnIndex("token");
                    int column2 = cursor.getColumnIndex("validity");
                    int column3 = cursor.getColumnIndex("savetime");
                    result.add(new String[]{cursor.getString(column1), cursor.getString(column2), cursor.getString(column3)});
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            dataBase.close();
        }else{
            resultCode= -28;
        }
        return result;
    }

    /**
     * 查询结果条数
     * @param sql 查询语句
     * @return 返回查询结果条数
     */
    public int queryCount(String sql){
        // Returns the first column of the first row as an int, or 0 when there is no row, e.g. 1
        // from the sqlite_master check once pdfToken exists.
        int count = 0;
        SQLiteDatabase dataBase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        if(dataBase != null) {
            Cursor cursor = dataBase.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            dataBase.close();
        }else {
            resultCode = -28;
        }
        return count;
    }
}
