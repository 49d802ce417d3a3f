/*
 * Callback an implementer receives either one certificate, a list of certificates or a list of
 * seals through.
 */
package com.alderel.gsyct.interfaces;

import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.SealInfo;

import java.util.List;

public interface CertCallBack {
    void certCallBackForCert(Cert cert);
    void certCallBackforList(List<Cert> certList);
    void sealCallBackfoirList(List<SealInfo> sealList);
}
