package android.os;

/* declares the framework parcelable for the aidl tool */
parcelable Messenger;
