// Stands in for the common library's banner holder factory: one new Holder per page.
package cn.zero.android.common.view.banner.holder;

public interface CBViewHolderCreator<T> {
    Holder<T> createHolder();
}
