/*
 * Lets the user pick a search keyword and hands it to SearchInfoAty. The keyword can be typed,
 * chosen from saved history, or chosen from a server-provided list of hot keywords. Past keywords
 * live in a local xUtils database: initialized() opens it and loads every History row newest
 * first. A typed keyword is saved there before searching unless it is already loaded, and the
 * delete button removes the saved rows. The hot list starts with local placeholder maps and is
 * replaced when the getHotSearch response reaches onComplete. Every path that starts a search goes
 * through toSearch, which also closes this screen.
 */
package com.milatec.wenfeng.ui.index.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.flowlayout.FlowLayout;
import cn.zero.android.common.view.flowlayout.TagAdapter;
import cn.zero.android.common.view.flowlayout.TagFlowLayout;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.frame.tool.Commonly;
import com.milatec.wenfeng.R;
import com.milatec.wenfeng.database.History;
import com.milatec.wenfeng.ui.BaseAty;
import com.milatec.wenfeng.ui.index.HistoryAdt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索
 */
public class SearchAty extends BaseAty implements View.OnKeyListener {

    private DbManager dbManager;
    private com.milatec.wenfeng.interfaces.System system;

    @ViewInject(R.id.linlayHistory)
    private LinearLayout linlayHistory;
    @ViewInject(R.id.linlayHot)
    private LinearLayout linlayHot;
    @ViewInject(R.id.search_key)
    private EditText           editText;
    @ViewInject(R.id.search_hot)
    private TagFlowLayout      tagHot;//热门搜索
    @ViewInject(R.id.search_history)
    private LinearListView     linearListView;//搜索记录
    private HistoryAdt         historyAdt;
    private TagAdapter<Map<String,String>> adapterHot;
    /**
     * Hot keyword maps shown as tags. A tag click reads the map's "keywords" value, and onComplete
     * swaps in a new list object rather than filling this one.
     */
    private List<Map<String,String>> hots = new ArrayList<>();
    private List<History> historys;
    /**
     * Seeds hots with five maps whose "title" values are title0, title25, title50, title75 and
     * title100 (i*25 for i = 0..4), so the hot section has content before the server list arrives.
     */
    public SearchAty() {
        for (int i = 0; i < 5; i++) {
            Map<String,String> data = new HashMap<>();
            data.put("title","title"+i*25);
            hots.add(data);
        }
    }

    /**
     * Configuration for the local history database at version 1. Each time the database is opened,
     * write-ahead logging is switched on for the underlying SQLite database.
     */
    private DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("history.db")
            .setDbVersion(1)
            .setDbOpenListener(new DbManager.DbOpenListener() {
                @Override
                public void onDbOpened(DbManager db) {
                    db.getDatabase().enableWriteAheadLogging();
                }
            })
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                }
            });

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_search;
    }

    @Override
    protected int getTitlebarResId() {
        return R.id.search_titlebar;
    }

    @Override
    protected void initialized() {
        system = new com.milatec.wenfeng.interfaces.System();
        try {
            // If opening or querying throws DbException, only the stack trace is printed, so
            // dbManager or historys may remain unset.
            dbManager = x.getDb(daoConfig);
            // orderBy with true sorts by id descending, so the most recently saved keyword comes
            // first and row i here is row i of the history list.
            historys = dbManager.selector(History.class).orderBy("id",true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The hot keywords come back asynchronously with this activity as the callback, and the
        // response is handled in onComplete.
        system.getHotSearch(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText.setOnKeyListener(this);
        if (ListUtils.isEmpty(historys)){
            linlayHistory.setVisibility(View.GONE);
        }else {
            linlayHistory.setVisibility(View.VISIBLE);
        }
        historyAdt = new HistoryAdt(historys);
        linearListView.setAdapter(historyAdt);
        linearListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView linearListView, View view, int i, long l) {
                // Position i indexes historys directly because the same list object was given to
                // HistoryAdt.
                toSearch(historys.get(i).getText());
            }
        });
        // Binds the placeholder hots immediately; onComplete rebinds once the server list arrives.
        updateHot();
        tagHot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                toSearch(hots.get(position).get("keywords"));
                return false;
            }
        });
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // The hot search is the only request this screen sends, so the response is parsed as the
        // hot list without checking its URI.
        hots = JSONUtils.parseDataToMapList(result);
        updateHot();
        super.onComplete(params, result);
    }

    private void updateHot(){

        // A new TagAdapter is built on each call because hots may now be a different list object.
        // Each tag is inflated from listitem_search and shows the map's "keywords" value.
        adapterHot = new TagAdapter<Map<String, String>>(hots) {
            @Override
            public View getView(FlowLayout parent, int position, Map<String, String> s) {
                TextView tv = (TextView) LayoutInflater.from(SearchAty.this).inflate(R.layout.listitem_search,tagHot,false);
                tv.setText(s.get("keywords"));
                return tv;
            }
        };

        if (ListUtils.isEmpty(hots)){
            linlayHot.setVisibility(View.GONE);
        }else {
            linlayHot.setVisibility(View.VISIBLE);
        }
        tagHot.setAdapter(adapterHot);
    }

    @Event({R.id.ivBack, R.id.tvSearch,R.id.search_delete})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSearch:
                String text = Commonly.getViewText(editText);
                if (TextUtils.isEmpty(text)){
                    showToast("请填写搜索关键字");
                }else {
                    try {
                        // Duplicates are found by comparing against the history loaded at startup.
                        // A keyword is saved at most once per visit, since toSearch finishes this
                        // screen.
                        if (!TextUtils.isEmpty(text) && !hasHistory(text)){
                            History history = new History();
                            history.setText(text);
                            dbManager.save(history);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Outside the try: the search starts even when saving the history fails.
                    toSearch(text);
                }
                    break;
            case R.id.search_delete:
                try {
                    // Deletes exactly the rows loaded in initialized(). The in-memory list is
                    // cleared and the section hidden only after the delete succeeds, so a
                    // DbException leaves both unchanged.
                    dbManager.delete(historys);
                    historys.clear();
                    linlayHistory.setVisibility(View.GONE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        String text = Commonly.getViewText(editText);
        // Each key press produces an ACTION_DOWN and an ACTION_UP event, so reacting only to the
        // Enter key-up runs the search once per press. It uses the same save-then-search steps as
        // the search button.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
            if (TextUtils.isEmpty(text)){
                showToast("请填写搜索关键字");
            }else {
                try {
                    if (!TextUtils.isEmpty(text) && !hasHistory(text)){
                        History history = new History();
                        history.setText(text);
                        dbManager.save(history);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                toSearch(text);
            }
        }
        // Returning false leaves every key event unconsumed, so the EditText still handles typing
        // and Enter normally.
        return false;
    }

    /**
     * Linear scan over the loaded history using StringUtils.equals; keywords saved during this
     * visit are not appended to historys.
     */
    private boolean hasHistory(String text){
        for (int i = 0; i < ListUtils.getSize(historys); i++) {
            if (StringUtils.equals(text,historys.get(i).getText())){
                return true;
            }
        }
        return false;
    }

    private void toSearch(String content){
        Bundle bundle = new Bundle();
        // The "keyword" key matches the intent extra that SearchInfoAty reads in initialized().
        bundle.putString("keyword",content);
        android.util.Log.e("aaa", "content = " + content);
        startActivity(SearchInfoAty.class, bundle);
        // Closing this screen means that going back from the results lands on the screen before
        // search. SearchInfoAty reopens a fresh SearchAty when its keyword bar is tapped.
        finish();
    }
}
