/*
 * Immutable pairing of a compositing rule with an alpha value. getInstance validates both and
 * returns the shared Clear, Src or SrcOver constant whenever alpha is exactly 1.
 */
package java.awt;

public final class AlphaComposite implements Composite {
	public static final int CLEAR = 1;

	public static final int SRC = 2;

	public static final int SRC_OVER = 3;

	public static final AlphaComposite Clear = new AlphaComposite(CLEAR, 1f);

	public static final AlphaComposite Src = new AlphaComposite(SRC, 1f);

	public static final AlphaComposite SrcOver = new AlphaComposite(SRC_OVER,
			1f);

	private int rule;

	private float alpha;

	private AlphaComposite(int rule, float alpha) {
		this.rule = rule;
		this.alpha = alpha;
	}

	public static AlphaComposite getInstance(int rule, float alpha) {
		// Alpha is checked before the rule, so an out-of-range alpha is reported even when the
		// rule is also invalid.
		if (alpha < 0f || alpha > 1f)
			throw new IllegalArgumentException("invalid alpha");
		switch (rule) {
		case SRC:
			if (alpha == 1f)
				return Src;
			break;
		case SRC_OVER:
			if (alpha == 1f)
				return SrcOver;
			break;
		case CLEAR:
			if (alpha == 1f)
				return Clear;
			break;
		default:
			throw new IllegalArgumentException("invalid rule");
		}
		return new AlphaComposite(rule, alpha);
	}

	public static AlphaComposite getInstance(int rule) {
		return getInstance(rule, 1f);
	}

	public float getAlpha() {
		return alpha;
	}

	public int getRule() {
		return rule;
	}

	public int hashCode() {
		// Example: SRC_OVER at alpha 0.5 hashes to (int)(50.0) + 3 = 53.
		return (int) (getAlpha() * 100) + getRule();
	}

	public boolean equals(Object obj) {
		if (obj instanceof AlphaComposite) {
			AlphaComposite comp = (AlphaComposite) obj;
			// Alpha is compared exactly, so instances that are equal here also share a hash code.
			return comp.getRule() == rule && comp.getAlpha() == alpha;
		}
		return false;
	}
}
