/*
 * Generic LIFO list over a LinkedList whose head is the top. push and add insert at the front,
 * while pop, getTop and getBottom return null when the stack is empty.
 */
package com.torriria.savorphone.stack;

import java.util.LinkedList;

public class Stack<T> {

	protected LinkedList<T> stack = new LinkedList<T>();

	public void push(T object) {
		stack.addFirst(object);
	}

	public T pop() {
		return stack.isEmpty() ? null : stack.removeFirst();
	}

	/**
	 * Pops only if the top is this exact instance, compared with ==; otherwise it returns null and
	 * leaves the stack unchanged.
	 */
	public T pop(T object) {
		if (!this.stack.isEmpty() && this.stack.getFirst() == object) {
			return this.stack.removeFirst();
		}
		
		return null;
	}

	public void add(T object) {
		push(object);
	}

	public void remove(T object) {
		if (this.stack.contains(object)) {
			this.stack.remove(object);
		}
	}

	public T getTop() {
		return stack.isEmpty() ? null : stack.getFirst();
	}

	public T getBottom() {
		return stack.isEmpty() ? null : stack.getLast();
	}

	public int getCount() {
		return stack.size();
	}

	public boolean isEmpty() {
		return stack.size() <= 0;
	}

	public void clear()
	{
		this.stack.clear();
	}
	
}
