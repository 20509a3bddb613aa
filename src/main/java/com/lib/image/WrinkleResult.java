package com.lib.image;

/**
 * The measures of one wrinkle line scan, filled by GetWrinkle2 and averaged over the scans into
 * mWrinkleRY and mWrinkleRX. A scan with mbSkip set is left out of the averages.
 */
public class WrinkleResult {
	public double mWResult = 0;
	public double mWaverage = 0;
	public double mWwidth = 0;
	public double mWFreq = 0;
	public double mStd = 0;
	public int mWcount = 0;
	public int mWmax = 0;
	public boolean mbSkip = false;

	public WrinkleResult() {

	}
}
