/*
 * Converts height and weight between units with fixed factors and rounds to whole numbers, so a
 * round trip can move by one. For example, 3 lb gives 1 kg, which gives back 2 lb.
 */
package com.sh.xlshouhuan.localutils;

/**
 * Height and weight between metric (cm, kg) and British (inch, lb) units, rounded.
 */
public class MetricAndBritish {
	private static final double CM_PER_INCH = 2.54;
	private static final double LB_PER_KG = 2.20462;

	public int MetricToBritishInCm(int cm) {
		return (int) Math.round(cm / CM_PER_INCH);
	}

	public int MetricToBritishInKg(int kg) {
		return (int) Math.round(kg * LB_PER_KG);
	}

	public int BritishToMetricInInch(int inch) {
		return (int) Math.round(inch * CM_PER_INCH);
	}

	public int BritishToMetricInlb(int lb) {
		return (int) Math.round(lb / LB_PER_KG);
	}
}
