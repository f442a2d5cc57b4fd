/*
 * Supplies the empty-state row for the receipt address list: create inflates
 * item_no_data_for_prescription_circulation_my_receipt_address without attaching it to the parent,
 * and the holder has no binding or click handling of its own.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britelin.zhujiang.R;

public class NoDataForPrescriptionCirculationMyReceiptAddressHolder extends RecyclerView.ViewHolder {

    /**
     * Private, so rows are only built through create.
     */
    private NoDataForPrescriptionCirculationMyReceiptAddressHolder(View itemView) {
        super(itemView);
    }

    public static NoDataForPrescriptionCirculationMyReceiptAddressHolder create(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_no_data_for_prescription_circulation_my_receipt_address, parent, false);
        NoDataForPrescriptionCirculationMyReceiptAddressHolder holder = new NoDataForPrescriptionCirculationMyReceiptAddressHolder(itemView);
        return holder;
    }
}
