package com.beltenor.base.services.commend;

parcelable CommonInfoRecommendBean;
