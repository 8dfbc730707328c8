/*
 * Holds a parsed company-detail reply: success flag, link name, link URL, message and the response
 * code set by the parser. The object can be passed in a Parcel, but only the three strings are
 * written. A copy rebuilt through CREATOR therefore has Success false and ResponseCode 0, whatever
 * the original held.
 */
package com.valnerix.student.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CompanyDetailResponse implements Parcelable {
    public static final Creator<CompanyDetailResponse> CREATOR = new Creator<CompanyDetailResponse>() {
        @Override
        public CompanyDetailResponse createFromParcel(Parcel source) {
            return new CompanyDetailResponse(source);
        }

        @Override
        public CompanyDetailResponse[] newArray(int size) {
            return new CompanyDetailResponse[size];
        }
    };
    private boolean Success;
    private String LinkName;
    private String LinkURL;
    private String Message;
    /**
     * 0 for no connection, 1 for a parsed reply, 2 for a parse failure, as set by
     * UserSessionManager.
     */
    private int ResponseCode;

    public CompanyDetailResponse() {

    }

    /**
     * Used by CREATOR; it reads the fields in the same order writeToParcel wrote them.
     */
    public CompanyDetailResponse(Parcel source) {
        this();
        readFromParcel(source);
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean sSuccess) {
        this.Success = sSuccess;
    }

    public String getLinkName() {
        return LinkName;
    }

    public void setLinkName(String sLinkName) {
        this.LinkName = sLinkName;
    }

    public String getLinkURL() {
        return LinkURL;
    }

    public void setLinkURL(String sLinkURL) {
        this.LinkURL = sLinkURL;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String sMessage) {
        this.Message = sMessage;
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int i) {
        this.ResponseCode = i;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel exactly (LinkName, LinkURL, Message); changing
        // one without the other puts values into the wrong fields.
        dest.writeString(this.LinkName);
        dest.writeString(this.LinkURL);
        dest.writeString(this.Message);
    }

    public void readFromParcel(Parcel source) {
        this.LinkName = source.readString();
        this.LinkURL = source.readString();
        this.Message = source.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }
}
