/*
 * Defines integer mode codes in nested interfaces for PIN conversion, PIN change, external
 * authentication and APDU sending. The values in each group run from zero with no gaps, so a code
 * is distinct only within its own group.
 */
package com.mividex.config;

public interface Constant {

    interface PinConvertMode {
        int PIN_CONVERT_MODE_MD5 = 0;
        int PIN_CONVERT_MODE_SHA = 1;
        int PIN_CONVERT_MODE_SM3SM4 = 2;
        int PIN_CONVERT_MODE_CFCA = 3;

        int PIN_CONVERT_MODE_SM3 = 4;
    }

    interface PinChangeMode {
        int CHANGE_PIN_MODE_3DES112_CM1 = 0;
        int CHANGE_PIN_MODE_3DES112_CM2 = 1;
        int CHANGE_PIN_MODE_3DES112_VC = 2;
        int CHANGE_PIN_MODE_SM4_VC = 3;
    }

    interface PinExtAuthMode {
        int EXT_AUTH_MODE_3DES112_OLD = 0;
        int EXT_AUTH_MODE_3DES112_STD = 1;
        int EXT_AUTH_MODE_SM4 = 2;
    }

    interface ApduSendMode {
        int DEFAULT_TYPE = 0;
        int ALL_APDU_NO_ENC = 1;
        int ALL_APDU_ENC =2;
    }
}
