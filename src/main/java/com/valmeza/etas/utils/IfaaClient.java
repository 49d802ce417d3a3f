package com.valmeza.etas.utils;

import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.callback.IfaaHttpCallback;

/**
 * Sends one request to the IFAA server and hands its reply to the callback.
 */
public interface IfaaClient {
    void execute(IfaaRequestBaseInfo info, IfaaHttpCallback callback);
}
