/*
 * Stand-in for the wheel picker's adapter interface (b.a.a.a_2), which no registry serves: what a
 * com.contrarywind WheelView shows. a() is the number of items.
 */
package b.a.a;

public interface a_2 {
    int a();

    Object getItem(int index);

    int indexOf(Object value);
}
