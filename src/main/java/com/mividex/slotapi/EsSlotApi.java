/*
 * Declares the operations a key backend provides: PIN retry info, verification and change,
 * certificate and media ID reads, screen direction, handshake, battery status, key-pair listing
 * and removal, asymmetric encryption and decryption, and signing of hashes or messages. Every
 * method except the listener-taking signMessage and cancelSignMessage declares EsException for
 * failures; that signMessage overload returns nothing and reports through EsSignListener, and
 * cancelSignMessage reports through its boolean.
 */
package com.mividex.slotapi;

interface EsSlotApi {
    public void prepare()throws EsException;
    public int [] getPinInfo(int pintype) throws EsException;
    public boolean verifyPin(int pintype, String pin) throws EsException;
    public boolean changePin(int pintype, String oldpin, String newpin) throws EsException;
    public byte [] readCert(int certtype) throws EsException;
    public String getMediaId() throws EsException;
    public void reverseScreen(int direction) throws EsException;
    public void doHandshake() throws EsException;
    public int getBatteryStatus() throws EsException;
    public int[] getKeyPairList(int asymalgtype) throws EsException;
    public void removeKeypair(int options, int keyindex) throws EsException;

    public byte[] asymEncrypt(int keyIndex, byte [] source) throws EsException;
    public byte[] asymDecrypt(int keyIndex, byte [] source) throws EsException;
    public void removeKeypair(int asymalgtype, int certtype, int usage) throws EsException;
    public byte[] asymDecryptWithoutIndex(String containername, int asymalgtype, int usage, byte [] content) throws EsException;
    public byte[] signHashValue(int keyindex, int hashtype, byte[] hashvalue) throws EsException;

    public byte[] signMessage(int keyindex, int hashtype, byte[] message)throws EsException;
    public byte [] signMessage(int keyindex, int hashtype, String title, String message) throws EsException;
    public void signMessage(int keyindex, int hashtype, String title, String message, EsSignListener listener);
    public boolean cancelSignMessage();
}
