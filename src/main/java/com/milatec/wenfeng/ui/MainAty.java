/*
 * Home screen with four tabs switched by a RadioGroup. Checking a radio button fires
 * onCheckedChanged, which hides the other tab fragments and then shows or creates the chosen one,
 * so each tab keeps its state while hidden. The "index" extra picks the starting tab, both on
 * launch and when a new intent is delivered.
 */
package com.milatec.wenfeng.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.milatec.wenfeng.R;
import com.milatec.wenfeng.ui.cart.CartFgt;
import com.milatec.wenfeng.ui.classify.ClassifyFgt;
import com.milatec.wenfeng.ui.index.IndexFgt;
import com.milatec.wenfeng.ui.mine.MineFgt;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/** 主页：首页、分类、购物车、我的 */
public class MainAty extends BaseAty {

    @ViewInject(R.id.rgTab)
    RadioGroup rgTab;

    /**
     * Array order fixes each tab's index: 0 IndexFgt, 1 ClassifyFgt, 2 CartFgt, 3 MineFgt,
     * matching the "index" extra and the "tab" + index tags.
     */
    private final int[] tabIds = {R.id.rbIndex, R.id.rbClassify, R.id.rbCart, R.id.rbMine};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every tab has its own title bar.
        mActionBar.hide();
        showTab(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the new extras.
        setIntent(intent);
        showTab(intent.getIntExtra("index", 0));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_main;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    private void showTab(int index) {
        // RadioGroup.check does nothing for the id that is already checked, so asking for the
        // shown tab changes no fragment; an index outside 0 to 3 throws.
        rgTab.check(tabIds[index]);
    }

    @Event(value = R.id.rgTab, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = 0;
        while (tabIds[index] != checkedId) index++;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A restored activity finds its fragments again by tag.
        Fragment fragment = manager.findFragmentByTag("tab" + index);
        for (int i = 0; i < tabIds.length; i++) {
            Fragment other = manager.findFragmentByTag("tab" + i);
            if (other != null && i != index) transaction.hide(other);
        }
        if (fragment == null) {
            fragment = index == 0 ? new IndexFgt() : index == 1 ? new ClassifyFgt() : index == 2 ? new CartFgt() : new MineFgt();
            // Tagged so later switches find this fragment and show it instead of adding another.
            transaction.add(R.id.flayContent, fragment, "tab" + index);
        } else {
            transaction.show(fragment);
        }
        // Applied at once, even after state is saved, so the switch is done when the listener
        // returns.
        transaction.commitNowAllowingStateLoss();
    }
}
