/*
 * Holds a parsed login reply: success flag, entity id and type, message, authentication token,
 * live class domain name and a response code. The parser fills it through the setters. Only
 * EntityId, EntityType and Message are written to a Parcel. A copy rebuilt through CREATOR has no
 * token and no domain name, and its Success and ResponseCode keep their defaults. The domain
 * getter turns missing values into an empty string.
 */
package com.valnerix.student.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResponse implements Parcelable {
    public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel source) {
            return new LoginResponse(source);
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };
    private boolean Success;
    private int EntityId;
    private String EntityType;
    private String Message;
    /**
     * Not written to the parcel, so a copy passed between components has this field null.
     */
    private String AuthenticationToken;
    private String LiveClassDomainName;
    /**
     * 0 for no connection, 1 for a parsed reply, 2 for a parse failure, as set by
     * UserSessionManager.
     */
    private int ResponseCode;

    public LoginResponse() {

    }

    /**
     * Rebuilds from a parcel by reading the fields back in the order writeToParcel wrote them.
     */
    public LoginResponse(Parcel source) {
        this();
        readFromParcel(source);
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean sSuccess) {
        this.Success = sSuccess;
    }

    public int getEntityId() {
        return EntityId;
    }

    public void setEntityId(int sEntityId) {
        this.EntityId = sEntityId;
    }

    public String getEntityType() {
        return EntityType;
    }

    public void setEntityType(String sEntityType) {
        this.EntityType = sEntityType;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String sMessage) {
        this.Message = sMessage;
    }

    public String getAuthenticationToken() {
        return AuthenticationToken;
    }

    public void setAuthenticationToken(String sAuthenticationToken) {
        this.AuthenticationToken = sAuthenticationToken;
    }

    /**
     * Callers never get null here: a null field, or the text null in any letter case, becomes an
     * empty string. For example, a stored value of "NULL" returns "".
     */
    public String getLiveClassDomainName() {
        if (LiveClassDomainName != null && !LiveClassDomainName.equalsIgnoreCase("null")) {
            return LiveClassDomainName;
        } else {
            return "";
        }
    }

    public void setLiveClassDomainName(String sLiveClassDomainName) {
        // The raw value is kept as given; cleaning happens only in the getter.
        this.LiveClassDomainName = sLiveClassDomainName;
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
        // Order is int then two strings; readFromParcel must read them back in exactly this
        // sequence or the values shift into the wrong fields.
        dest.writeInt(this.EntityId);
        dest.writeString(this.EntityType);
        dest.writeString(this.Message);
    }

    public void readFromParcel(Parcel source) {
        this.EntityId = source.readInt();
        this.EntityType = source.readString();
        this.Message = source.readString();
    }
}
