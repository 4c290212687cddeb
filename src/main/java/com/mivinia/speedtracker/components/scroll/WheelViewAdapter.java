package com.mivinia.speedtracker.components.scroll;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView에 item 개수와 item View를 제공하는 인터페이스.
 */
public interface WheelViewAdapter {
    /**
     * item의 개수 획득
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * wheel item View 를 반환한다
     * @param index the item index
     * @param view : the cached view which can be reused 혹은 null 
     * @param parent the parent view 
     * @return the wheel item View.
     */
    View getItem(int index, View view, ViewGroup parent);

    /**
     * 비어있는 item view를 반환한다.
     * @param view : the cached view which can be reused 혹은 null 
     * @param parent the parent view 
     * @return the empty item view 
     */
    View getEmptyItem(View view, ViewGroup parent);

    /**
     * observer 등록. This is used when data items are changed.
     * @param observer the observer to be registered   
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * observer 해제.
     * @param observer the observer to be unregistered 
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
