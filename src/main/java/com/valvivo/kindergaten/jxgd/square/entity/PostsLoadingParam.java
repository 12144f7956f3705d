/*
 * Holds one paged post load's next-page id, a refresh flag and an untyped payload.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

public class PostsLoadingParam {

    private int nextId;
    private boolean needRefresh;
    private Object datas;

    /**
     * The cast is unchecked, so T is whatever type the caller assigns the result to; a payload of
     * another type fails with ClassCastException at the caller's assignment, not inside this
     * method.
     */
    @SuppressWarnings("unchecked")
    public <T> T getDatas() {
        return (T) datas;
    }

    public void setDatas(Object datas) {
        this.datas = datas;
    }

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
