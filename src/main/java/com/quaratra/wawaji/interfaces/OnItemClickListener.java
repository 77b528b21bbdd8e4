/*
 * Callback for a click on a list item, giving the item's bean and its adapter position.
 */
package com.quaratra.wawaji.interfaces;

public interface OnItemClickListener<T> {
    void onItemClick(T bean, int position);
}
