/*
 * Manages one logical channel to a secure element through the SIMalliance Open Mobile API, using
 * the SEService held by an SEHelper. openChannel accepts either a bare hex AID or a SELECT command
 * and extracts the AID from it. It then closes any previous channel and session, opens a session
 * on the first reader and a logical channel for the AID, and returns the select response. transmit
 * sends hex APDUs over that channel, and closeChannel releases the channel and session. The
 * helper's service must already be connected, and every failure surfaces as ChannelException.
 */
package com.renlelio.base.se.channel;

import android.util.Log;

import com.renlelio.base.se.HexUtil;
import com.renlelio.base.se.LogHelper;

import java.io.IOException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
  * @功能说明: 使用SDK并规范SDK用法,创建辅助类对象
  * 基本功能如"通道开启"、"发送接收APDU指令"、"通道关闭"等
 */
public class SEChannel {

    /**
     * 逻辑通道.
     */
    Channel logicalChannel = null;

    /**
     * Session 对象.
     */
    Session session = null;

    /**
     * 应用AID.
     */
    private byte[] aid = null;

    /**
     * DEBUG标签.
     */
    private static final String TAG = "SEChannel-TAG";

    /**
     * 连接SE服务辅助类, 即得到SEService实例.
     */
    private SEHelper helper = null;
    /**
     * SEChannel 的方法
     * @param helper
     */
    public SEChannel(SEHelper helper) {
        // The service is fetched from the helper on each openChannel, not here.
        this.helper = helper;
    }
    /**
     * 依据应用AID, 在第一个读卡器的会话中打开逻辑通道.
     * @param cmdSELECTAPDU
     * SELECT指令或AID i.e:"00A404000ED156000399999271000000000107"
     * @return	选择通道成功返回select响应报文; 无响应报文时返回"9000"
     * @throws ChannelException
     */
    public String openChannel(String cmdSELECTAPDU) throws ChannelException {
        try {
            if (cmdSELECTAPDU == null) {
                Log.i(TAG, "ChannelOpen exception occured, param is null!");
                throw new ChannelException("Invalid param!");
            }
            // 如果是SELECT指令(INS为A4)，则按Lc取出其中的AID
            int lc;
            // Characters 2–3 hold the INS byte. For A4, the Lc at characters 8–9 gives the AID
            // length, so the documented example with Lc 0E keeps 14 bytes, characters 10 to 37.
            // Any other input is treated as the AID itself.
            if (cmdSELECTAPDU.substring(2, 4).equalsIgnoreCase("A4")) {
                lc = Integer.parseInt(cmdSELECTAPDU.substring(8, 10), 16);
                cmdSELECTAPDU = cmdSELECTAPDU.substring(10, 10 + 2 * lc);
            }
            Log.d(TAG, "AID:" + cmdSELECTAPDU);
            aid = HexUtil.hexToBytes(cmdSELECTAPDU);
            if(aid == null){
                Log.i(TAG, "Have not set AID value error...");
                throw new ChannelException("SEservice AID value is null!");
            }
            SEService seservice = helper.getService();
            if (seservice == null) {
                Log.i(TAG, "New SEservice error...");
                throw new ChannelException("SEservice is null,you need restart application!");
            }
            if (!seservice.isConnected()) {
                Log.i(TAG, "SEservice is not connected error...");
                throw new ChannelException("SEservice is not connected!");
            }
            // Reopening first closes the earlier channel and session, so only one pair is held at
            // a time.
            if ((logicalChannel != null) && (logicalChannel.isClosed()!= true)) {
            	logicalChannel.close();
            } 
            if ((session != null) && (session.isClosed() != true)) {
            	session.close();
            }
            Log.i(TAG, "Retrieve available readers...");
            Reader[] readers = seservice.getReaders();
            if (readers.length < 1) {
                Log.i(TAG, "Retrieve available readers failed!");
                throw new ChannelException("SEservice Retrieve available readers failed!");
            }
            Log.i(TAG, "Create session from the first reader...");
            // Only the first reader is used, whatever the others hold.
            session = readers[0].openSession();
            if (session == null ) {
                Log.i(TAG, "Create session from the first reader failed!");
                throw new ChannelException("SEservice create session failed!");
            }
            Log.i(TAG, "Create logical channel within the session...");   
            Log.i(TAG, "Create logical channel AID:" + HexUtil.bytesToHex(aid,0));
            logicalChannel = session.openLogicalChannel(aid);
            if (logicalChannel == null ) {
                Log.i(TAG, "Create logical channel within the session failed!");
                throw new ChannelException("SEservice Create logical channel within the session failed!");
            }
            
            return getSelectResponse();
        }catch (Exception e) {
            Log.i(TAG, "ChannelOpen exception occured!"+e.getMessage());
        	throw new ChannelException(e.getMessage());
        }
    }

	/**
     * 关闭逻辑通道.
     * @throws ChannelException
     */
    public void closeChannel() throws ChannelException{
    	// Fields are nulled so that a later transmit fails with the null-channel error instead of
    	// using a closed channel.
    	try {
    		if ((logicalChannel != null) && (logicalChannel.isClosed()!= true)) {
    			logicalChannel.close();
    			logicalChannel = null;
    		} 
    		if ((session != null) && (session.isClosed() != true)) {
    			session.close();
    			session = null;
    		}
    		aid = null;
    	}catch(Exception e) {
    		Log.i(TAG, "channelClose exception occured!"+e.getMessage());
            throw new ChannelException(e.getMessage());
    	}
    }

    /**
     * 通过逻辑通道发送APDU.
     * @param dataIn 发送指令的字符串形式
     * @throws ChannelException
     * @return  接收的字符串形式
     */
    public String transmit(String dataIn) throws ChannelException {
        byte[] msgBack;
        String retBack;
        try {
            if (logicalChannel == null) {
                Log.i(TAG, "logical channel is null!");
                throw new ChannelException("logical channel is null!");
            }
            // Input and output are hex strings; the conversion to and from bytes happens on each
            // side of the exchange.
            byte[] cmdAPDU = HexUtil.hexToBytes(dataIn);
            msgBack = logicalChannel.transmit(cmdAPDU);
            retBack = HexUtil.bytesToHex(msgBack,0);
        }catch (IOException e) {
            Log.i(TAG, "transmitAPUD IOException occured!"+e.getMessage());
            throw new ChannelException(e.getMessage());
        }catch (Exception e) {
            Log.i(TAG, "transmitAPUD exception occured!"+e.getMessage());
            throw new ChannelException(e.getMessage());
        }
        // These logs run only after a successful exchange; failures are logged in the catch
        // blocks.
        LogHelper.d(TAG, logicalChannel.toString());
        LogHelper.d(TAG, String.valueOf(logicalChannel.hashCode()));
        LogHelper.recordLog(TAG, null, "transmitAPUD send apdu:" + dataIn, false);
        LogHelper.recordLog(TAG, null, "transmitAPUD resp:" + retBack, false);
        Log.i(TAG, "transmitAPUD send apdu:" + dataIn);
        Log.i(TAG, "transmitAPUD resp:" + retBack);
        return retBack;
    }

    /**
     * 获取select返回信息.
     */
    private String getSelectResponse() {
        // Returns null only when there is no channel; a null select response is reported as 9000.
        if (logicalChannel == null) {
            return null;
        }
        if(logicalChannel.getSelectResponse()==null) return "9000";
        return HexUtil.bytesToHex(logicalChannel.getSelectResponse(),0);
    }
}
