/*
 * Stand-in for the wheel picker's PickerViewTextProvider (b.a.b), which no registry serves: an item
 * that gives the text the WheelView shows for it.
 */
package b.a.b;

public interface PickerViewTextProvider {
    String getPickerViewText();
}
