/*
 * Declares an empty class with no fields or methods.
 */
package com.drarolin.android.chs.table;

public class Test2Table {
}
