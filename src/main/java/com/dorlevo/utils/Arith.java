/*
 * Each operation goes through BigDecimal built from Double.toString, which uses the double's
 * shortest decimal form. So add(0.1, 0.2) gives 0.3, not 0.30000000000000004. Division and round
 * round half-up at the given scale, 10 places by default.
 */
package com.dorlevo.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点运算
 */
public class Arith {
	private static final int DEF_DIV_SCALE = 10;

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/**
	 * Example: div(1, 3, 2) gives 0.33 and div(2, 3, 2) gives 0.67. A zero v2 throws
	 * ArithmeticException.
	 */
	public static double div(double v1, double v2, int scale) {
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double round(double v, int scale) {
		// Example: round(2.345, 2) gives 2.35, because the decimal string "2.345" is rounded, not
		// the binary value.
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
