/*
 * Holds two name and id pairs read from a local table, one general and one for a member. All four
 * values are text and start empty.
 */
package com.norvalia.beans;

/** A name and id pair read from a local table. */
public class ListEntry {

    private String name = "";
    /**
     * The id is text even when the table column holds a number.
     */
    private String id = "";
    private String memberName = "";
    private String memberId = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
}
