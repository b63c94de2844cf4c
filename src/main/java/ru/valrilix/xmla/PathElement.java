/*
 * Holds an XML tag path as a list of name segments, built from a dot-separated string or by
 * pushing and popping tag names while walking a document. Two paths are equal when their trailing
 * segments match over the shorter length, so a short registered path matches any deeper path that
 * ends the same way. The hash uses only the last segment so that it agrees with this rule.
 */
package ru.valrilix.xmla;

import java.util.ArrayList;
import java.util.Collections;

public class PathElement {
    private ArrayList<String> mStrings = new ArrayList<>();

    public static PathElement fromString(String s) {
        String[] strings = s.split("[.]");
        PathElement pathElement = new PathElement();
        Collections.addAll(pathElement.mStrings, strings);
        return pathElement;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(String item: mStrings) {
            sb.append(item).append(".");
        }
        // drop the trailing dot
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o!=null&&o instanceof PathElement) {
            PathElement pathElement = (PathElement) o;
            // Compares from the end over the shorter length: "b.c" equals "a.b.c" (c matches c,
            // then b matches b), "a.c" does not, and an empty path equals every path.
            int min = Math.min(mStrings.size(), pathElement.mStrings.size());
            for(int i=0;i<min;i++){
                String lastPath1 = mStrings.get(mStrings.size()-i-1);
                String lastPath2 = pathElement.mStrings.get(pathElement.mStrings.size()-i-1);
                if (!lastPath1.equals(lastPath2)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mStrings.isEmpty() ? mStrings.hashCode() : mStrings.get(mStrings.size() - 1).hashCode();
    }

    public boolean lastIs(String last) {
        return !mStrings.isEmpty() && last.equals(mStrings.get(mStrings.size() - 1));
    }

    public void append(String string) {
        // Null names are dropped, so the path only grows by real tag names.
        if(string!=null) {
            mStrings.add(string);
        }
    }

    public void removeLast() {
        // Throws IndexOutOfBoundsException on an empty path, so each call must follow an earlier
        // append.
        mStrings.remove(mStrings.size()-1);
    }
}
