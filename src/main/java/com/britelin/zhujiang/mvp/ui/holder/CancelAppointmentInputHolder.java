/*
 * Draws a free-text row of the cancellation form from a DictionaryBean. The bean's name is both
 * the label and, after a fixed prefix, the input hint. Focus changes are reported with the row
 * position through OnFocusListener, and a bean marked as focused pulls focus at bind time.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.britelin.zhujiang.R;
import com.britelin.zhujiang.mvp.bean.DictionaryBean;

public class CancelAppointmentInputHolder extends RecyclerView.ViewHolder {

    private TextView tv_title;
    private EditText et_input;
    private View v_line;

    private OnFocusListener onFocusChangeListener;

    private CancelAppointmentInputHolder(View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        et_input = itemView.findViewById(R.id.et_input);
        v_line = itemView.findViewById(R.id.v_line);
    }

    public void setOnFocusChangeListener(OnFocusListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    public static CancelAppointmentInputHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new CancelAppointmentInputHolder(inflater.inflate(R.layout.item_cancel_appointment_input, parent, false));
    }

    public void bind(DictionaryBean bean, int listSize, int position) {

        tv_title.setText(bean.getName());
        // As in the reason rows, only the last row hides its divider, and INVISIBLE keeps its
        // space.
        if (position == listSize - 1) {
            v_line.setVisibility(View.INVISIBLE);
        } else {
            v_line.setVisibility(View.VISIBLE);
        }
        et_input.setHint("请输入" + bean.getName());
        // The listener is installed before requestFocus below, so the focus gained there is also
        // reported to onFocus.
        et_input.setOnFocusChangeListener((view, hasFocus) -> {
            if (onFocusChangeListener != null) {
                onFocusChangeListener.onFocus(position, hasFocus);
            }
        });
        if (bean.isFocus()) {
            et_input.requestFocus();
        }
    }

    public interface OnFocusListener {
        void onFocus(int position, boolean hasFocus);
    }

}
