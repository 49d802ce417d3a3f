/*
 * Immutable holder of the seven Head values of one request. It is filled once through the
 * constructor and only read back through getters. NetRequest builds one for each send and passes
 * it to XmlUtil.getHead.
 */
package com.renlelio.SecureCredential.model.schema;

/**
 * The Head of a request to the credential server (see XmlUtil.getHead).
 */
public class Head_Schema {

    private final String actionCode;
    private final String transactionID;
    private final String version;
    private final String processTime;
    private final String messageName;
    /**
     * NetRequest always passes false here.
     */
    private final boolean testAppFlag;
    /**
     * Base64 of the encrypted random key, or "" when the core could not encrypt it.
     */
    private final String safeKey;

    public Head_Schema(String actionCode, String transactionID, String version, String processTime,
            String messageName, boolean testAppFlag, String safeKey) {
        this.actionCode = actionCode;
        this.transactionID = transactionID;
        this.version = version;
        this.processTime = processTime;
        this.messageName = messageName;
        this.testAppFlag = testAppFlag;
        this.safeKey = safeKey;
    }

    public String getActionCode() {
        return actionCode;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getVersion() {
        return version;
    }

    public String getProcessTime() {
        return processTime;
    }

    public String getMessageName() {
        return messageName;
    }

    public boolean isTestAppFlag() {
        return testAppFlag;
    }

    public String getSafeKey() {
        return safeKey;
    }
}
