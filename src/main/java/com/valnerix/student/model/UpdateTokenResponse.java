/*
 * Holds the parsed reply from the notification-token update: success flag, message and the
 * response code set by the parser. Only Message is written to a Parcel. A copy rebuilt through
 * CREATOR therefore reports Success false and ResponseCode 0, whatever the original held.
 */
package com.valnerix.student.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateTokenResponse implements Parcelable {
    public static final Creator<UpdateTokenResponse> CREATOR = new Creator<UpdateTokenResponse>() {
        @Override
        public UpdateTokenResponse createFromParcel(Parcel source) {
            return new UpdateTokenResponse(source);
        }

        @Override
        public UpdateTokenResponse[] newArray(int size) {
            return new UpdateTokenResponse[size];
        }
    };
    private boolean Success;
    private String Message;
    /**
     * 0 for no connection, 1 for a parsed reply, 2 for a parse failure, as set by
     * UserSessionManager.
     */
    private int ResponseCode;

    public UpdateTokenResponse() {

    }

    public UpdateTokenResponse(Parcel source) {
        this();
        readFromParcel(source);
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean sSuccess) {
        this.Success = sSuccess;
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
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the message is written, and readFromParcel must read just this one string back.
        dest.writeString(this.Message);

    }

    public void readFromParcel(Parcel source) {

        this.Message = source.readString();
    }
}
