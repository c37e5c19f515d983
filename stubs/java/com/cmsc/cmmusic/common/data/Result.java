/*
 * Stand-in for the CMMusic carrier billing SDK's operation result (the SDK is not served by any
 * registry): a result code, "000000" when the operation succeeded, and a message.
 */
package com.cmsc.cmmusic.common.data;

public class Result {

    private final String resCode;
    private final String resMsg;

    public Result(String resCode, String resMsg) {
        this.resCode = resCode;
        this.resMsg = resMsg;
    }

    public String getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }
}
