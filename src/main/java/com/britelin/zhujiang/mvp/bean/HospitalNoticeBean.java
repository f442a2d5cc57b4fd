package com.britelin.zhujiang.mvp.bean;

/**
 * Hospital notice, list item of notice/list. HomeFragment rolls the titles in its notice bar and
 * shows the content (HTML text) of a tapped notice.
 */
public class HospitalNoticeBean {

    private String title;
    /**
     * HTML text. Render it as HTML, not plain text, or the tags show.
     */
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
