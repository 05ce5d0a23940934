/*
 * Pools detached views per integer type in LIFO stacks: recycle pushes a view under its type,
 * creating the stack on first use, and obtain pops the most recently recycled one or returns null
 * when none is pooled.
 */
package com.pritelor.library.feature.matches;

import android.util.SparseArray;
import android.view.View;

import java.util.Stack;

public class ViewRecycler<T extends View> {

  SparseArray<Stack<T>> views;

  public ViewRecycler() {
    views = new SparseArray<>();
  }

  public T obtain(int type) {
    Stack<T> stack = views.get(type);
    if (stack == null || stack.isEmpty()) {
      return null;
    }
    return stack.pop();
  }

  public void recycle(int type, T view) {
    Stack<T> stack = views.get(type);
    if (stack == null) {
      stack = new Stack<>();
      views.put(type, stack);
    }
    stack.add(view);
  }
}
