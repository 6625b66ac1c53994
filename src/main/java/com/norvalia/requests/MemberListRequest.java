/*
 * Sends the member-list request, turns each STMSG row into a MemberItem read under the caller's
 * key names, and builds the same values as rows for the local member table. The table is replaced
 * only after the whole array has been read, so a reply that fails to parse leaves it as it was.
 * The callback always gets the in-memory list, which stays empty when the call fails.
 */
package com.norvalia.requests;

import android.content.ContentValues;
import android.content.Context;

import com.norvalia.HelperLib.DbConstants;
import com.norvalia.MrRequestBuilder;
import com.norvalia.callbacks.MemberListCallback;
import com.norvalia.model.MemberItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * GetMemberList: the members below the logged-in one, read under the reply keys the caller
 * names; they replace the local member table.
 */
public class MemberListRequest extends SoapRequest {

    private final MemberListCallback callback;
    private final String[] keys;
    /**
     * Filled by onSuccess and never cleared, so one instance serves one request; calling request
     * twice would append the second reply's members to the first's.
     */
    private final ArrayList<MemberItem> members = new ArrayList<>();

    public MemberListRequest(Context context, MemberListCallback callback, String firmKey, String nameKey, String mobileKey,
                             String commissionKey, String balanceKey, String idKey, String codeKey, String dmrKey) {
        super(context);
        this.callback = callback;
        this.keys = new String[]{firmKey, nameKey, mobileKey, commissionKey, balanceKey, idKey, codeKey, dmrKey};
    }

    public void request(String method) {
        post(MrRequestBuilder.buildMemberListRequest(), method);
    }

    @Override
    protected void onSuccess(JSONObject mrresp) throws JSONException {
        // Unlike LastRechargeRequest.readRows, a single-object STMSG is not wrapped here;
        // getJSONArray throws, and SoapRequest reports status "1" with an empty member list.
        JSONArray rows = mrresp.getJSONArray("STMSG");
        ArrayList<ContentValues> table = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            MemberItem member = new MemberItem();
            member.setFirmName(row.optString(keys[0]));
            member.setMemberName(row.optString(keys[1]));
            member.setMobileNumber(row.optString(keys[2]));
            member.setCommission(row.optString(keys[3]));
            member.setBalance(row.optString(keys[4]));
            member.setMemberId(row.optString(keys[5]));
            member.setMemberCode(row.optString(keys[6]));
            member.setDmrBalance(row.optString(keys[7]));
            members.add(member);
            // Column names are fixed and independent of the reply keys, so the table layout stays
            // the same whatever keys the caller passes.
            ContentValues values = new ContentValues();
            values.put("FirmName", member.getFirmName());
            values.put("MemberName", member.getMemberName());
            values.put("MobileNumber", member.getMobileNumber());
            values.put("Commision", member.getCommission());
            values.put("Balance", member.getBalance());
            values.put("MemberId", member.getMemberId());
            values.put("MemberCode", member.getMemberCode());
            values.put("DMRBal", member.getDmrBalance());
            table.add(values);
        }
        new DbConstants(context).replaceRows(DbConstants.MEMBER_TABLE, table);
    }

    @Override
    protected void onDone() {
        callback.onMemberListLoaded(members);
    }
}
