// A stand-in for Instabug's network Request: its result callbacks.
package com.instabug.library.network;

public class Request {

	public interface Callbacks {
		void onSucceeded(Object response);
		void onFailed(Object error);
	}

}
