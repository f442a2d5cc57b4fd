/*
 * Holds the views of an express-order row: carrier name, status, fee and two buttons. It is
 * created from its own item layout and takes a click listener that reports row positions.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.PrescriptionCirculationExpressBean;

public class PrescriptionCirculationExpressOrderHolder extends RecyclerView.ViewHolder {
    private TextView tv_express_name, tv_status, tv_express_fee, tv_button_1, tv_button_2;
    private OnItemClickListener onItemClickListener;
    private RelativeLayout.LayoutParams lpButton1;

    private PrescriptionCirculationExpressOrderHolder(View itemView) {
        super(itemView);
        tv_express_name = itemView.findViewById(R.id.tv_express_name);
        tv_status = itemView.findViewById(R.id.tv_status);
        tv_express_fee = itemView.findViewById(R.id.tv_express_fee);
        tv_button_1 = itemView.findViewById(R.id.tv_button_1);
        tv_button_2 = itemView.findViewById(R.id.tv_button_2);
        // The cast needs tv_button_1's parent in the layout to be a RelativeLayout; any other
        // parent throws ClassCastException when the holder is created.
        lpButton1 = (RelativeLayout.LayoutParams) tv_button_1.getLayoutParams();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView can attach the row itself.
     */
    public static PrescriptionCirculationExpressOrderHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new PrescriptionCirculationExpressOrderHolder(inflater.inflate(R.layout.item_prescription_circulation_express_order, parent, false));
    }

    public void bind(PrescriptionCirculationExpressBean bean, int size, final int position) {

    }

    /**
     * Receives the adapter position that a row's click refers to.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
