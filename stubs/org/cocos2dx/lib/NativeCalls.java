/*
 * Stand-in for the engine's native side (C++ and Lua, not in this repo). The Robolectric shadows
 * ShadowJNIStub and ShadowCocos2dxMapViewHelper route every native call here: each call is recorded
 * with its arguments and printed, and a run or test can read it or wait for it by name.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeCalls {
	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++) {
				Object a = args[i];
				sb.append(i > 0 ? ", " : "");
				if (a instanceof byte[])
					sb.append("byte[").append(((byte[]) a).length).append(']');
				else if (a instanceof Object[])
					sb.append(Arrays.deepToString((Object[]) a));
				else
					sb.append(a);
			}
			return sb.append(')').toString();
		}
	}

	private static final List<Call> sCalls = new ArrayList<Call>();

	private NativeCalls() {
	}

	public static int record(String name, Object... args) {
		Call call = new Call(name, args);
		System.out.println("engine <- " + call);
		synchronized (sCalls) {
			sCalls.add(call);
			sCalls.notifyAll();
		}
		return 0;
	}

	public static List<Call> named(String name) {
		List<Call> found = new ArrayList<Call>();
		synchronized (sCalls) {
			for (Call c : sCalls)
				if (c.name.equals(name))
					found.add(c);
		}
		return found;
	}

	/** The first call of that name, waiting up to timeoutMs for it; null when none came. */
	public static Call await(String name, long timeoutMs) {
		List<Call> found = await(name, 1, timeoutMs);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Waits up to timeoutMs until count calls of that name came, and returns those there are. */
	public static List<Call> await(String name, int count, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (sCalls) {
			List<Call> found = named(name);
			long left;
			while (found.size() < count && (left = end - System.currentTimeMillis()) > 0) {
				try {
					sCalls.wait(left);
				} catch (InterruptedException e) {
					break;
				}
				found = named(name);
			}
			return found;
		}
	}

	public static void clear() {
		synchronized (sCalls) {
			sCalls.clear();
		}
	}
}
