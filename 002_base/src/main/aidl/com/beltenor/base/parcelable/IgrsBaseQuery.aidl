package com.beltenor.base.parcelable;

parcelable IgrsBaseQuery;
