/*
 * Mutable name, picture and size holder; strings default empty, sizes zero.
 */
package com.autonavi.share.sns.data;

public class Source {
	 public String name = "";
	 public String pic = "";
	 public int width = 0;
	 public int height = 0;
}
