package com.lenovo.livestorage.server.bean;

parcelable FileInfo;
