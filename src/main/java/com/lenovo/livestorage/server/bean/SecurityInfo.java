/*
 * Holds a security id and its answer string and parcels them as two strings, id first. CREATOR
 * reads them back in that order into the two-argument constructor.
 */
package com.lenovo.livestorage.server.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityInfo implements Parcelable {

    public String securityId;
    public String securityAnswer;

    public SecurityInfo() {
    }

    public SecurityInfo(String securityId, String securityAnswer) {
        super();
        this.securityId = securityId;
        this.securityAnswer = securityAnswer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null. writeString and readString carry null through unchanged.
        dest.writeString(securityId);
        dest.writeString(securityAnswer);
    }

    public static final Creator<SecurityInfo> CREATOR = new Creator<SecurityInfo>() {

        @Override
        public SecurityInfo[] newArray(int size) {
            return new SecurityInfo[size];
        }

        @Override
        public SecurityInfo createFromParcel(Parcel source) {
            String securityId = source.readString();
            String securityAnswer = source.readString();
            return new SecurityInfo(securityId, securityAnswer);
        }
    };
}
