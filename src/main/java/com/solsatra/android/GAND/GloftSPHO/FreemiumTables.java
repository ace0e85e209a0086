package com.solsatra.android.GAND.GloftSPHO;

interface FreemiumTables {
	
	/**
	 * Six rows of 14 entries, read as row * 14 + column. Every row begins with 0 and ends with 32.
	 */
	public final static byte[] spriteFrameIds= {
			(byte) 0, (byte) 7, (byte) 3, (byte) 6, (byte) 5, (byte) 8, (byte) 1, (byte)16, (byte)20, (byte)21, (byte)22, (byte)23, (byte)24, (byte)32,
			(byte) 0, (byte)20, (byte) 3, (byte) 7, (byte) 6, (byte) 8, (byte)15, (byte)16, (byte)31, (byte)21, (byte)22, (byte)23, (byte) 3, (byte)32,
			(byte) 0, (byte) 3, (byte) 6, (byte)13, (byte) 8, (byte)14, (byte)15, (byte)28, (byte)21, (byte) 4, (byte)20, (byte)29, (byte)30, (byte)32,
			(byte) 0, (byte) 3, (byte) 9, (byte) 6, (byte)10, (byte) 7, (byte)15, (byte)25, (byte)20, (byte)23, (byte)21, (byte)26, (byte)27, (byte)32,
			(byte) 0, (byte) 3, (byte) 1, (byte) 6, (byte)20, (byte) 8, (byte)15, (byte)17, (byte)18, (byte)20, (byte)21, (byte)27, (byte)19, (byte)32,
			(byte) 0, (byte) 3, (byte) 1, (byte) 6, (byte) 2, (byte)14, (byte)15, (byte)16, (byte)20, (byte)21, (byte)23, (byte) 3, (byte)31, (byte)32
	};
	
	/**
	 * Four rows of six. The second row swaps each neighbouring pair of the first, and rows three
	 * and four do the same with the values 6 to 11.
	 */
	public final static byte[] pairIndices= {
			 (byte)0, (byte)1, (byte)2, (byte)3, (byte)4, (byte)5,
			 (byte)1, (byte)0, (byte)3, (byte)2, (byte)5, (byte)4,
			 (byte)6, (byte)7, (byte)8, (byte)9, (byte)10,(byte)11,
			 (byte)7, (byte)6, (byte)9, (byte)8, (byte)11,(byte)10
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
	 * itemIdsB and itemIdsC both hold 14 ids, and in each the 11th id breaks the ascending order.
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
	
	public final static int[][] offsetPairsA= {{ 1, 0 }, { 9, 6 }, { 1, 7 }, { 8, 0 }, { 7, 0 }};
	
	public final static int[][] offsetPairsB= {{ 0, 0 }, { 6, 6 }, { 0, 7 }, { 5, 0 }, { 4, 0 }};
	
	/**
	 * Each row rises in steps of 5, and the last two rows are equal.
	 */
	public final static int[][] offsetRows= {{ 38, 43, 48, 53 }, { 43, 48, 53, 58 }, { 48, 53, 58, 63 }, { 48, 53, 58, 63 }};
	
	/**
	 * Six rows of 20. Each row is one five-value pattern repeated four times.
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
	 * Built once when the interface initializes, and always {4, 3, 5}.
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
