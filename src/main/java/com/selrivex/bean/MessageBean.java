/*
 * Plain holder for one message's int id and status, title, content and creation time, with no
 * checks in the setters.
 */
package com.selrivex.bean;

/**
 * One push message; status 1 unread, 2 read.
 */
public class MessageBean {
    private int id;
    /**
     * Nothing here enforces the two status values; a status never set reads 0.
     */
    private int status;
    private String title;
    private String content;
    /**
     * Kept as text exactly as set, never parsed into a date.
     */
    private String createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
