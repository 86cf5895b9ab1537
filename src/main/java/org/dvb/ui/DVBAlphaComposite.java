/*
 * Immutable pairing of a compositing rule number (1 to 8) with an alpha value from 0 to 1. Preset
 * constants cover every rule at full alpha, and getInstance returns those shared presets when
 * alpha is exactly 1 and builds a new object otherwise. The constructor is private, so getInstance
 * is the only way to get a non-preset instance. Equality compares rule and alpha, so a preset and
 * a fresh object with the same values are equal.
 */
package org.dvb.ui;

public final class DVBAlphaComposite {

	public static final int CLEAR = 1;
	
	public static final int SRC = 2;
	
	public static final int SRC_OVER = 3;
	
	public static final int DST_OVER = 4;
	
	public static final int SRC_IN = 5;
	
	public static final int DST_IN = 6;
	
	public static final int SRC_OUT = 7;
	
	public static final int DST_OUT = 8;
	
	public static final DVBAlphaComposite Clear = new DVBAlphaComposite(CLEAR, 1f);
	
	public static final DVBAlphaComposite Src = new DVBAlphaComposite(SRC, 1f);
	
	public static final DVBAlphaComposite SrcOver = new DVBAlphaComposite(SRC_OVER, 1f);
	
	public static final DVBAlphaComposite DstOver = new DVBAlphaComposite(DST_OVER, 1f);
	
	public static final DVBAlphaComposite SrcIn = new DVBAlphaComposite(SRC_IN, 1f);
	
	public static final DVBAlphaComposite DstIn = new DVBAlphaComposite(DST_IN, 1f);
	
	public static final DVBAlphaComposite SrcOut = new DVBAlphaComposite(SRC_OUT, 1f);
	
	public static final DVBAlphaComposite DstOut = new DVBAlphaComposite(DST_OUT, 1f);
	
	/**
	 * Holds one of the eight rule constants; getInstance rejects any other value before
	 * construction.
	 */
	private int rule;
	private float alpha;

	private DVBAlphaComposite(int rule, float alpha) {
		this.rule = rule;
		this.alpha = alpha;
	}

	public static DVBAlphaComposite getInstance(int rule, float alpha) {
		
		// The alpha range is checked before the rule switch, so a call with alpha 1.5 and an
		// unknown rule reports "invalid alpha".
		if(alpha<0 || alpha>1)
			throw new IllegalArgumentException("invalid alpha");
		
		switch(rule) {
		case CLEAR:
			if(alpha==1f)
				return DVBAlphaComposite.Clear;
			break;
		case SRC:
			if(alpha==1f)
				return DVBAlphaComposite.Src;
			break;
		case SRC_OVER:
			if(alpha==1f)
				return DVBAlphaComposite.SrcOver;
			break;
		case DST_OVER:
			if(alpha==1f)
				return DVBAlphaComposite.DstOver;
			break;
		case SRC_IN:
			if(alpha==1f)
				return DVBAlphaComposite.SrcIn;
			break;
		case DST_IN:
			if(alpha==1f)
				return DVBAlphaComposite.DstIn;
			break;
		case SRC_OUT:
			if(alpha==1f)
				return DVBAlphaComposite.SrcOut;
			break;
		case DST_OUT:
			if(alpha==1f)
				return DVBAlphaComposite.DstOut;
			break;
		default:
			throw new IllegalArgumentException("invalid rule");
		}

		// Reached only for a known rule with alpha below 1; for example, getInstance(SRC_OVER,
		// 0.5f) gives a new object with rule 3 and alpha 0.5.
		return new DVBAlphaComposite(rule, alpha);
	}

	public static DVBAlphaComposite getInstance(int rule) {
		return getInstance(rule, 1f);
	}
	
	public float getAlpha() {
		return alpha;
	}

	public int getRule() {
		return rule;
	}

	/**
	 * Compares the rule and the exact float alpha, so getInstance(SRC, 1f) equals Src, and any
	 * other type gives false.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof DVBAlphaComposite) {
			DVBAlphaComposite ac = (DVBAlphaComposite)obj;
			return ((ac.getRule()==rule) && (ac.getAlpha()==alpha));
		}
		return false;
	}
}
