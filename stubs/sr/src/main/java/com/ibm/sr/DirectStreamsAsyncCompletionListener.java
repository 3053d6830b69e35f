package com.ibm.sr;

/** Stand-in for the SR library's completion listener of a direct stream message: called with the message id. */
public interface DirectStreamsAsyncCompletionListener<R, E> {

	void onSuccess(R result);

	void onFailure(R result, ErrorCode errorCode, String errorMessage);
}
