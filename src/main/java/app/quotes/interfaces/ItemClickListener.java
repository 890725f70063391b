/*
 * Click callback receiving the row position and a type tag such as "list".
 */
package app.quotes.interfaces;

public interface ItemClickListener {
    void onClick(int position, String type);
}
