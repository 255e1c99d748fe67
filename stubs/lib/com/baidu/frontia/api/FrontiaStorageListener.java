/*
 * Stand-in for the Baidu Frontia SDK: the storage listeners.
 */
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaData;

import java.util.List;

public class FrontiaStorageListener {
	public interface DataInfoListener {
		void onSuccess(List<FrontiaData> dataList);

		void onFailure(int errCode, String errMsg);
	}

	public interface DataInsertListener {
		void onSuccess();

		void onFailure(int errCode, String errMsg);
	}

	public interface DataOperationListener {
		void onSuccess(long count);

		void onFailure(int errCode, String errMsg);
	}
}
