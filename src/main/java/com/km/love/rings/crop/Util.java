package com.km.love.rings.crop;

import java.io.Closeable;
import java.io.IOException;

public class Util {

	public static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do: the stream is done with either way
		}
	}
}
