/*
 * Multiplies and subtracts doubles through BigDecimal, so mul(0.1, 3) gives 0.3 rather than
 * 0.30000000000000004.
 */
package com.drarolin.android.chs.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 */
public class Arith {

	public static double mul(double v1, double v2) {
		// Double.toString gives the short decimal text such as "0.1", whereas new BigDecimal(0.1)
		// would keep the binary error.
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
