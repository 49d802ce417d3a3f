package com.mividex.slotapi;

/**
 * Failure of a key operation. The inner code is the raw status of the slot library: 0xE0610000
 * plus the key's status word for answers of the key (0xE06163Cx wrong PIN with x tries left,
 * 0xE0616983 PIN locked, ...), 0xE06015xx audio, 0xE06017xx link and 0xE0601801 USB failures,
 * 0xE0603004 bad input. getErrorCode maps it to EsTypeDef.ErrorCode.
 */
public class EsException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int innerCode;

    public EsException(int innerCode) {
        super(String.format("0x%08x", innerCode));
        this.innerCode = innerCode;
    }

    /**
     * The number of tries left when the code reports a wrong PIN, else -1.
     */
    public static int isPinError(int code) {
        if ((code & 0xFFFFFFF0) == 0xE06163C0) {
            return code & 0x0F;
        }
        return -1;
    }

    public int getInnerErrorCode() {
        return innerCode;
    }

    public int getErrorCode() {
        int code = innerCode;
        if (code == 0) {
            return EsTypeDef.ErrorCode.SUCCESS;
        }
        if (isPinError(code) >= 0) {
            return EsTypeDef.ErrorCode.INVALID_PIN;
        }
        switch (code) {
            case 0xE0603004: // bad input
            case 0xE0616A80: // wrong data
            case 0xE0616A86: // wrong parameters
            case 0xE0616700: // wrong length
                return EsTypeDef.ErrorCode.INVALID_PARAMETER;
            case 0xE0616FF8:
                return EsTypeDef.ErrorCode.USER_CANCEL;
            case 0xE0616FF9:
                return EsTypeDef.ErrorCode.OPERATION_TIMEOUT;
            case 0xE0616983: // PIN blocked
                return EsTypeDef.ErrorCode.PIN_LOCKED;
            case 0xE0616A82: // no such certificate or key pair
            case 0xE0616A88:
                return EsTypeDef.ErrorCode.NO_CERT;
            case 0xE0616985: // certificate does not match the key pair or the hash
                return EsTypeDef.ErrorCode.CERT_NOT_MATCH;
            case 0xE0601801: // no USB helper
                return EsTypeDef.ErrorCode.NO_DEVICE;
            default:
                break;
        }
        if ((code & 0xFFFFFF00) == 0xE0601700 || (code & 0xFFFFFF00) == 0xE0601500) {
            return EsTypeDef.ErrorCode.COMMUNICATION_FAILED;
        }
        return EsTypeDef.ErrorCode.OPERATION_FAILURE;
    }

    @Override
    public String getLocalizedMessage() {
        return EsTypeDef.errorDescriptor[getErrorCode()] + " (" + getMessage() + ")";
    }
}
