// Stands in for the common library's list item click listener; position counts data items only (no header).
package cn.zero.android.common.view.swipetoloadlayout.view.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
