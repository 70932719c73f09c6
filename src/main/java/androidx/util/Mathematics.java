/*
 * getShuffle returns a random permutation of 0 to max-1: each step picks a random index among the
 * values left, copies that value out, and shifts the rest left to close the gap.
 */
package androidx.util;

public class Mathematics
{
	public static int[] getShuffle(int max)
	{
		int[] norm = new int[max];
		int[] rand = new int[max];
		
		for (int i = 0; i < max; i++)
			norm[i] = i;
		
		int remain = max;
		int id, j;
		
		for (int i = 0; i < max; i++)
		{
			id = (int) (Math.random() * remain);
			
			rand[i] = norm[id];
			
			for (j = id; j < remain - 1; j++)
				norm[j] = norm[j + 1];
			
			remain--;
		}
		
		return rand;
	}
}
