/*
 * Stand-in for the Baidu Frontia cloud storage. It is the licence server of the app's monitor,
 * which can't be had here, so it refuses every call: each one ends in onFailure.
 */
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaData;
import com.baidu.frontia.FrontiaQuery;
import com.baidu.frontia.api.FrontiaStorageListener.DataInfoListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataInsertListener;
import com.baidu.frontia.api.FrontiaStorageListener.DataOperationListener;

public class FrontiaStorage {
	private static final int ERR_REFUSED = 403;
	private static final String REFUSED = "refused";

	public void insertData(FrontiaData data, DataInsertListener listener) {
		listener.onFailure(ERR_REFUSED, REFUSED);
	}

	public void findData(FrontiaQuery query, DataInfoListener listener) {
		listener.onFailure(ERR_REFUSED, REFUSED);
	}

	public void updateData(FrontiaQuery query, FrontiaData data, DataOperationListener listener) {
		listener.onFailure(ERR_REFUSED, REFUSED);
	}

	public void deleteData(FrontiaQuery query, DataOperationListener listener) {
		listener.onFailure(ERR_REFUSED, REFUSED);
	}
}
