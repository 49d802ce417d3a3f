/*
 * Base of the response beans, holding result and return Strings that JsonUtil fills from keys
 * "result" and "return" in either case.
 */
package com.alderel.umplus.model;

public class GeneralResponse {

    private String result;
    private String return_;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getReturn() {
        return return_;
    }

    public void setReturn(String return_) {
        this.return_ = return_;
    }

}
