/*
 * Public mutable fields describing a person's account; the int fields read 0 when unset.
 */
package com.alderel.gsyct.model;

public class PersonInfo {

    public String name;
    public String accountUID;
    public int active;
    public String identityCode;
    public int status;
    public String mobile;
    public int type;
}
