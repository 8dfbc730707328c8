/*
 * Tests how UserSessionManager parses the three JSON replies, and how each reply model round-trips
 * through a Parcel. A readable reply gives response code 1 with defaults for missing keys, while
 * unreadable text, an empty string or HTML gives code 2. The Parcel tests show which fields each
 * model writes.
 */
package com.valnerix.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnerix.student.manager.UserSessionManager;
import com.valnerix.student.model.CompanyDetailResponse;
import com.valnerix.student.model.LoginResponse;
import com.valnerix.student.model.UpdateTokenResponse;

import org.junit.Test;

public class UserSessionManagerTest extends AppTestBase {

    @Test
    public void repliesGiveCodeOneWithDefaultsForMissingKeysAndCodeTwoWhenUnreadable() {
        UserSessionManager manager = new UserSessionManager();
        LoginResponse login = manager.parseLoginResponse(LOGIN);
        // Code 1 means the text parsed, whatever IsSuccess says.
        assertEquals(1, login.getResponseCode());
        assertTrue(login.isSuccess());
        assertEquals(101, login.getEntityId());
        assertEquals("Student", login.getEntityType());
        assertEquals("live.school", login.getLiveClassDomainName());

        // Missing keys default to false, 0 and "". A JSON null LiveClassDomainName becomes "", and
        // so does the literal string "NULL", as the next line shows.
        LoginResponse empty = manager.parseLoginResponse("{\"LiveClassDomainName\":null}");
        assertEquals(1, empty.getResponseCode());
        assertFalse(empty.isSuccess());
        assertEquals(0, empty.getEntityId());
        assertEquals("", empty.getAuthenticationToken());
        assertEquals("", empty.getMessage());
        assertEquals("", empty.getLiveClassDomainName());
        assertEquals("", manager.parseLoginResponse("{\"LiveClassDomainName\":\"NULL\"}").getLiveClassDomainName());
        assertEquals(2, manager.parseLoginResponse("not json").getResponseCode());

        CompanyDetailResponse company = manager.parseCompanyDetailsResponse("{\"IsSuccess\":false,\"Message\":\"closed\"}");
        assertEquals(1, company.getResponseCode());
        assertFalse(company.isSuccess());
        assertEquals("closed", company.getMessage());
        assertEquals("", company.getLinkURL());
        // An empty string, which is what callWebservice returns on any failure, parses to code 2.
        assertEquals(2, manager.parseCompanyDetailsResponse("").getResponseCode());

        UpdateTokenResponse token = manager.parseTokenUpdateResponse("{\"IsSuccess\":true}");
        assertEquals(1, token.getResponseCode());
        assertTrue(token.isSuccess());
        assertEquals(2, manager.parseTokenUpdateResponse("<html/>").getResponseCode());
    }

    @Test
    public void parcelsGiveBackTheWrittenFields() {
        LoginResponse login = new UserSessionManager().parseLoginResponse(LOGIN);
        login.setMessage("welcome");
        // Entity id, entity type and message survive the parcel, but the authentication token
        // reads back null, so it is not carried through the parcel.
        LoginResponse loginBack = roundTrip(login, LoginResponse.CREATOR);
        assertEquals(101, loginBack.getEntityId());
        assertEquals("Student", loginBack.getEntityType());
        assertEquals("welcome", loginBack.getMessage());
        assertNull(loginBack.getAuthenticationToken());

        CompanyDetailResponse company = new UserSessionManager().parseCompanyDetailsResponse(COMPANY);
        company.setMessage("open");
        // All company fields shown here survive, including the message set after parsing.
        CompanyDetailResponse companyBack = roundTrip(company, CompanyDetailResponse.CREATOR);
        assertEquals("Timetable", companyBack.getLinkName());
        assertEquals("http://localhost:8642/Timetable", companyBack.getLinkURL());
        assertEquals("open", companyBack.getMessage());

        UpdateTokenResponse token = new UpdateTokenResponse();
        token.setMessage("stored");
        assertEquals("stored", roundTrip(token, UpdateTokenResponse.CREATOR).getMessage());
    }

    static <T> T roundTrip(Parcelable model, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        // Rewinds to the start so the creator reads what was just written; without it, reading
        // would start past the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}
