package com.britelin.zhujiang.mvp.bean;

import java.util.List;

/**
 * Page envelope of the paged list APIs (requests send pageNum/pageSize); T is the list type of the
 * page, e.g. PageBean&lt;List&lt;ArticleBean&gt;&gt;. content is the items of the requested page and
 * last is true on the last page.
 */
public class PageBean<T extends List<?>> {

    private T content;
    private boolean last;

    public T getContent() {
        return content;
    }

    /**
     * 是否没有更多数据了：服务器标明这是最后一页，或本页没有数据
     */
    public boolean noMoreData() {
        // For example, last false with an empty page still returns true, so paging stops instead
        // of requesting again.
        return last || content == null || content.isEmpty();
    }
}
