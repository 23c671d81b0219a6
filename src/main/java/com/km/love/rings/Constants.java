/*
 * Holds shared static lookup tables: a thumbnail edge length, the ordered ring drawable ids, and
 * numeric arrays that are read by position.
 */
package com.km.love.rings;

public class Constants {

	public static final int THUMBSIZE =  512;

	public static final int[] frames = new int[] { R.drawable.ring1,
			R.drawable.ring2, R.drawable.ring3, R.drawable.ring4,
			R.drawable.ring5, R.drawable.ring6, R.drawable.ring7,
			R.drawable.ring8};
	
	public static  final  int[] size= new int[]{275,260,250,240,250,250,250,218,200};
	/**
	 * Eight entries, one for each entry in frames, and each holds two three-float triples; the
	 * field is not final, so it can be reassigned at runtime.
	 */
	public static  float[][][] points= new float[][][] {{{329.4f,398.7f,-49.7f},{136.6f,549.3f,-64.3f}},
		{{317.6f,263.3f,-20.0f},{299.2f,563.8f,-22.4f}},
		{{177.5f,328.3f,3.5f},{339.1f,564.3f,3.4f}},
		{{204.7f,286.0f,8.7f},{321.3f,503.1f,23.0f}},
		{{143.0f,476.0f,-53.3f},{350.0f,282.0f,-30.7f}},
		{{252.0f,352.0f,0.0f},{172.0f,571.0f,-22.2f}},
		{{116.0f,236.0f,-25.2f},{347.0f,531.0f,17.7f}},
		{{238f,222f,-38.5f},{344f,423f,135f}}};

}
