/*
 * Constant lookup tables kept as interface fields, which are implicitly public, static and final,
 * so any class in the package can read them by name. Only the array references are final, so the
 * array contents can still be changed.
 */
package com.solsatra.android.GAND.GloftSPHO;

interface FreemiumTables {
	
	/**
	 * Six rows of 14 bytes are laid end to end, so entry c of row r sits at r * 14 + c.
	 */
	public final static byte[] spriteFrameIds= {
			0,  7,  3,  6,  5,  8,  1, 16, 20, 21, 22, 23, 24, 32,
			0, 20,  3,  7,  6,  8, 15, 16, 31, 21, 22, 23,  3, 32,
			0,  3,  6, 13,  8, 14, 15, 28, 21,  4, 20, 29, 30, 32,
			0,  3,  9,  6, 10,  7, 15, 25, 20, 23, 21, 26, 27, 32,
			0,  3,  1,  6, 20,  8, 15, 17, 18, 20, 21, 27, 19, 32,
			0,  3,  1,  6,  2, 14, 15, 16, 20, 21, 23,  3, 31, 32
	};
	
	/**
	 * Four rows of six, where the second row swaps each adjacent pair of the first and the fourth
	 * does the same to the third.
	 */
	public final static byte[] pairIndices= {
			0,  1,  2,  3,  4,  5,
			1,  0,  3,  2,  5,  4,
			6,  7,  8,  9, 10, 11,
			7,  6,  9,  8, 11, 10
	};
	
	public final static short[][] rowGroupsA= {
			{503, 512, 522, 523, 525, 774},
			{504, 513, 522, 523, 526, 778},
			{505, 514, 522, 523, 527, 780},
			{506, 515, 522, 524, 529, 782},
			{507, 516, 522, 523, 528, 785},
			{508, 517, 522, 524, 873, 787}
	};
	
	public final static short[] itemIdsA= {
			891, 892, 893, 894, 887, 888, 889, 890, 895, 896, 897, 898, 899, 900, 901, 902, 903, 904, 905, 906, 907, 908, 909, 910
	};
	
	public final static short[][] rowGroupsB= {
			{509, 518, 532, 523, 530, 788},
			{510, 519, 522, 523, 528, 791},
			{511, 520, 522, 523, 528, 792}
	};
	
	public final static short[][] rowGroupsC= {
			{669, 675, 681, 681, 681, 793},
			{670, 676, 681, 683, 681, 795},
			{671, 677, 681, 684, 681, 797},
			{672, 678, 681, 685, 681, 799},
			{673, 679, 681, 686, 681, 801},
			{674, 680, 682, 682, 682, 803}
	};
	
	/**
	 * Same length as itemIdsC, and both break ascending order only at index 10.
	 */
	public final static short[] itemIdsB= {
			805, 806, 807, 808, 809, 810, 811, 812, 813, 814, 818, 815, 816, 817
	};
	
	public final static short[] itemIdsC= {
			723, 724, 725, 726, 727, 728, 729, 730, 731, 732, 736, 733, 734, 735
	};
	
	public final static int[] levelCounts= {
			3, 5, 3
	};
	
	public final static int[] stepIndices= {
			1, 3, 4, 5, 6, 8, 15
	};
	
	/**
	 * Pairs line up by index with offsetPairsB: each second value matches, and each first value
	 * here is 1 or 3 larger.
	 */
	public final static int[][] offsetPairsA= {{ 1, 0 }, { 9, 6 }, { 1, 7 }, { 8, 0 }, { 7, 0 }};
	
	public final static int[][] offsetPairsB= {{ 0, 0 }, { 6, 6 }, { 0, 7 }, { 5, 0 }, { 4, 0 }};
	
	/**
	 * Each row steps by 5 and starts 5 above the one before, except the last row, which repeats
	 * the third.
	 */
	public final static int[][] offsetRows= {{ 38, 43, 48, 53 }, { 43, 48, 53, 58 }, { 48, 53, 58, 63 }, { 48, 53, 58, 63 }};
	
	/**
	 * Six rows of 20, each a five-value group repeated four times, so entry i of a row equals
	 * entry i % 5.
	 */
	public final static int[] slotTable= {
			10, 30, 24,  1, 40, 10, 30, 24,  1, 40, 10, 30, 24,  1, 40, 10, 30, 24,  1, 40,
			50,  5, 16,  1,250, 50,  5, 16,  1,250, 50,  5, 16,  1,250, 50,  5, 16,  1,250,
			30,  2, 16,  1, 30, 30,  2, 16,  1, 30, 30,  2, 16,  1, 30, 30,  2, 16,  1, 30,
			30,  1, 16,  1, 90, 30,  1, 16,  1, 90, 30,  1, 16,  1, 90, 30,  1, 16,  1, 90,
			 6, 50, 48,  1, 18,  6, 50, 48,  1, 18,  6, 50, 48,  1, 18,  6, 50, 48,  1, 18,
			 6, 50, 48,  1, 18,  6, 50, 48,  1, 18,  6, 50, 48,  1, 18,  6, 50, 48,  1, 18
	};
	
	/**
	 * Set once at class initialization; calling createDefaultCounts again builds a new array
	 * holding the same three values.
	 */
	public final static int[] defaultCounts= createDefaultCounts();
	static int[] createDefaultCounts() {
		int[] defaultCounts;
		{
			defaultCounts= new int[] { 4, 3, 5 };
		}
		return defaultCounts;
	}
}
