package com.beltenor.base.parcelable;

parcelable LanReferenceCmdInfoBean;
