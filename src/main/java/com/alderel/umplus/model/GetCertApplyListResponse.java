/*
 * Adds a CertApplyInfoLite list to result and return; JsonUtil makes one element per JSON object,
 * each empty since that class has no setters.
 */
package com.alderel.umplus.model;

import java.util.List;

public class GetCertApplyListResponse extends GeneralResponse {

    private List<CertApplyInfoLite> certApplyInfoList;

    public List<CertApplyInfoLite> getCertApplyInfoList() {
        return certApplyInfoList;
    }

    public void setCertApplyInfoList(List<CertApplyInfoLite> certApplyInfoList) {
        this.certApplyInfoList = certApplyInfoList;
    }

}
