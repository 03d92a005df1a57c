// Stands in for the common library's navigation entry click listener; position indexes the whole data list.
package cn.zero.android.common.view.navigation;

public interface OnNavigationClickListener {
    void onNavigationClick(int position);
}
