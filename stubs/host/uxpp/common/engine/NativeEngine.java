/*
 * Stand-in for the native engine (the C++ side that implements every `native` method of this
 * project). It is not rebuilt: the Robolectric shadows beside this file take its place and record
 * each call here, with its arguments, for runs and tests to read. Calls arrive on any thread
 * (UxJni's mostly on the GL thread), so the record is synchronized.
 */
package uxpp.common.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeEngine {
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		public Object arg(int index) {
			return args[index];
		}

		@Override
		public String toString() {
			String text = Arrays.deepToString(args);
			return name + "(" + text.substring(1, text.length() - 1) + ")";
		}
	}

	private static final List<Call> calls = new ArrayList<>();

	private NativeEngine() {
	}

	public static void record(String name, Object... args) {
		synchronized (calls) {
			calls.add(new Call(name, args));
			calls.notifyAll();
		}
	}

	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	public static List<String> names() {
		List<String> names = new ArrayList<>();
		for (Call call : calls())
			names.add(call.name);
		return names;
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}

	/** Waits up to five seconds for the first recorded call of that name and returns it, or null. */
	public static Call await(String name) {
		long end = System.currentTimeMillis() + 5000;
		synchronized (calls) {
			while (true) {
				for (Call call : calls)
					if (call.name.equals(name))
						return call;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				try {
					calls.wait(left);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
	}
}
