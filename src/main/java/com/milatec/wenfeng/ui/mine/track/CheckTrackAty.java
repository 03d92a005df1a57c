/*
 * Lets the user type a tracking number and opens TrackDetailsAty for it from the toolbar menu
 * item. It loads no data itself, so initialized and requestData stay empty. Its only work is
 * validating the input and passing the number on.
 */
package com.milatec.wenfeng.ui.mine.track;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.zero.android.common.util.StringUtils;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.ui.BaseAty;

import org.xutils.view.annotation.ViewInject;

/**
 * 查询物流
 */
public class CheckTrackAty extends BaseAty {

    @ViewInject(R.id.etxtTrackNumber)
    EditText etxtTrackNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActionTitle.setText("查询物流");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_track, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_track:
                // Trimming means blank input gets a toast instead of opening an empty lookup.
                String logistics_number = etxtTrackNumber.getText().toString().trim();
                if(StringUtils.isEmpty(logistics_number)){
                    showToast("请输入物流单号");
                    break;
                }
                Bundle bundle = new Bundle();
                // TrackDetailsAty reads this same "logistics_number" extra in its initialized
                // method, so the key must match on both sides.
                bundle.putString("logistics_number", logistics_number);
                startActivity(TrackDetailsAty.class, bundle);
                break;
        }

        // Both branches reach the superclass handler, including the empty-input case.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_check_track;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }
}
