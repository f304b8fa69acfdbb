/*
 * Stand-in for the wheel picker's OnItemSelectedListener (com.contrarywind.listener), which no
 * registry serves: told the index a WheelView settles on after the user turned it.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
