package com.valrevia.sim.sdk;

import android.os.Build;

import com.valrevia.sim.ble.AppConfigStore;
import com.valrevia.sim.ble.PacketConfig;
import com.valrevia.sim.sdk.transport.FixedFrameEncoder;
import com.valrevia.sim.sdk.transport.FrameListener;

class BleConnModel$1
        implements FrameListener
{
    private BleConnModel model;

    BleConnModel$1(BleConnModel model) {
        this.model = model;
    }

    public void onMsgAuthentication(byte[] respData) {
        if (respData.length == 2) {
            if (respData[0] == -112 && respData[1] == 0) {
                this.model.handler.sendEmptyMessageDelayed(4117, 100);
            }
            if (respData[0] == 106 && respData[1] == -122) {
                this.model.handler.obtainMessage(4116, 20, -1).sendToTarget();
            }
        } else {
            // Decrypt the challenge, increment the little-endian serial at offset 7 and send it back encrypted
            byte[] decrypData = this.model.crypto.decrypt(respData, 16, PacketConfig.getKey(), 16, 0, null);
            byte[] serial = new byte[2];
            System.arraycopy(decrypData, 7, serial, 0, 2);
            int tempSerial = (((serial[1] & 255) << 8) | (serial[0] & 255)) + 1;
            serial[1] = (byte) (tempSerial >> 8);
            serial[0] = (byte) tempSerial;
            System.arraycopy(serial, 0, decrypData, 7, 2);
            byte[] encryptData1 = this.model.crypto.encrypt(decrypData, 16, PacketConfig.getKey(), 16, 0, null);
            byte[] buffer2 = this.model.packer.addPrefix(encryptData1);
            this.model.writeChar.setValue(buffer2);
            this.model.sendCharacteristic(this.model.writeChar);
        }
    }

    public void onMsgComplete(byte[] respDataComplete) {
        this.model.heartHandler.obtainMessage(8209, respDataComplete).sendToTarget();
    }

    public void onMsgMtu(byte[] respMtu) {
        AppConfigStore.getInstance(this.model.context).savePackLen(respMtu);
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22)
            this.model.packer = new FixedFrameEncoder();
    }

    public void onMsgRcv(byte[] respData, int state) {
        new StringBuilder("UnpackCallback==onMsgRcv state====>>>>>>>>>>>>>>:").append(state);
    }
}
