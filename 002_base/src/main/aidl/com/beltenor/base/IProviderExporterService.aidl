package com.beltenor.base;

import android.os.Messenger;
import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.appcallbacks.IgrsBaseMessageCallback;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;

/*
 * Front door of the stack. Results come back to the Messengers: what 10 = login/logout
 * (arg1 2000 ok, 2001 failed, 2018 no user; arg2 1 when connected), what 11 = sent
 * (arg1 21 sent, 22 failed, 23 not connected), what 13 = answer of a get/set IQ
 * (arg1 21 to the result Messenger with the IgrsBaseQuery under "IQ_RESULT", 24 timeout to ack).
 */
interface IProviderExporterService {
	void connect(in Messenger ack);
	void disconnect(in Messenger ack);

	void registerIQCallback(IgrsBaseIgrsQueryCallback callback, String childElement, String namespace);
	void unregisterIQCallback(IgrsBaseIgrsQueryCallback callback, String childElement, String namespace);

	void registerMessageCallback(IgrsBaseMessageCallback callback, String namespace, String token);
	void unregisterMessageCallback(IgrsBaseMessageCallback callback, String namespace, String token);

	void registerConnectionCallback(IConnectionCallback callback);
	void unregisterConnectionCallback(IConnectionCallback callback);

	/* 2000 accepted, 2001 no query */
	int sendIgrsBaseQuery(in IgrsBaseQuery iq, in Messenger ack, in Messenger result);
	/* 2000 accepted, 2001 no message */
	int sendIgrsBaseMessage(in IgrsBaseMessage msg, String namespace, String token, in Messenger ack);
}
