package com.beltenor.base.parcelable;

parcelable LanReferenceCommonInfoBean;
