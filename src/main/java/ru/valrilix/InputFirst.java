/*
 * Launch screen that behaves exactly like MainActivity and adds nothing.
 */
package ru.valrilix;

import ru.valrilix.activities.MainActivity;

public class InputFirst extends MainActivity {
}
