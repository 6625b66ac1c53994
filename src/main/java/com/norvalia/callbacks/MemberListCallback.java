package com.norvalia.callbacks;

import com.norvalia.model.MemberItem;

import java.util.ArrayList;

/** Gets the members of GetMemberList. */
public interface MemberListCallback {

    void onMemberListLoaded(ArrayList<MemberItem> members);
}
