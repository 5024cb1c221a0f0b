package com.beltenor.base.appcallbacks;

import com.beltenor.base.parcelable.IgrsBaseQuery;

/* an app's listener for IQs whose child element and namespace it registered */
interface IgrsBaseIgrsQueryCallback {
	void processIgrsQuery(in IgrsBaseQuery iq);
}
