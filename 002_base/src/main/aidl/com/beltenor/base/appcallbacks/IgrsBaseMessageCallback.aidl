package com.beltenor.base.appcallbacks;

import com.beltenor.base.parcelable.IgrsBaseMessage;

/* an app's listener for messages carrying its namespace and token */
interface IgrsBaseMessageCallback {
	void processMessage(in IgrsBaseMessage msg);
}
