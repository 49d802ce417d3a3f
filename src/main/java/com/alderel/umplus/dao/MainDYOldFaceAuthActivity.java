package com.alderel.umplus.dao;

import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.model.DYRZManager;

/**
 * IDAuth with the older DYRZ face check (UniTrust.setDYFaceAuthOld): the SDK's own liveness
 * capture (AuthFace) instead of the check chosen by authType.
 */
public class MainDYOldFaceAuthActivity extends MainFaceAuthActivity {

	@Override
	protected void startAuth(String strTransactionID) {
		DYRZManager.getInstance().setDyrzResult(this);
		DYRZManager.getInstance().setTransactionId(strTransactionID);
		AuthFace.getInstance().authFace(this, strCommonName, strIDNumber);
	}
}
