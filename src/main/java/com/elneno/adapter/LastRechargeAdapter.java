/*
 * Backs an ExpandableListView in which each recharge is a group with exactly one child. One helper
 * draws both into the same two-line row layout with different text. Group and child are found by
 * the group position alone; the child position only serves as the child id.
 */
package com.elneno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elneno.R;
import com.norvalia.beans.LastRechargeItem;

import java.util.ArrayList;

/**
 * The member's last recharges in an ExpandableListView: each group row shows the service, the
 * customer number, the amount and the status; its one child row shows the transaction number,
 * the date, the operator id and the status message.
 */
public class LastRechargeAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<LastRechargeItem> items;

    public LastRechargeAdapter(Context context, ArrayList<LastRechargeItem> items) {
        this.context = context;
        // A null list is replaced by an empty one, so getGroupCount returns 0 rather than failing.
        this.items = items != null ? items : new ArrayList<LastRechargeItem>();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has one child, so expanding a group shows one detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the same item as its group, since the detail row shows more fields of that
        // recharge.
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift when the list changes and cannot be stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LastRechargeItem item = items.get(groupPosition);
        return row(convertView, parent, item.getServiceName() + "  " + item.getCustomerNo(),
                "Rs. " + item.getAmount() + "  " + item.getStatus());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LastRechargeItem item = items.get(groupPosition);
        return row(convertView, parent, "Txn " + item.getTransactionNo() + "  " + item.getTransactionDate(),
                "Operator Id " + item.getOperatorId() + "  " + item.getStatusMessage());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows are display only and do not react to taps.
        return false;
    }

    /**
     * Reuses convertView when given. This works for both group and child, because both inflate
     * last_recharge_row, so any recycled view has lr_title and lr_detail.
     */
    private View row(View convertView, ViewGroup parent, String title, String detail) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.last_recharge_row, parent, false);
        ((TextView) view.findViewById(R.id.lr_title)).setText(title);
        ((TextView) view.findViewById(R.id.lr_detail)).setText(detail);
        return view;
    }
}
