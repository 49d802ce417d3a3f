package com.alderel.umplus.dao;

import com.garlator.dyrz.DYRZSDK;

/**
 * IDAuth with the older DYRZ check (UniTrust.setDYFaceAuthOld): always the face check, whatever
 * authType the request names.
 */
public class MainDYOldFaceAuthActivity extends MainFaceAuthActivity {

	@Override
	protected void startAuth(String strTransactionID) {
		DYRZSDK.getInstance().faceAuth(this, strCommonName, strIDNumber, strTransactionID, this);
	}
}
