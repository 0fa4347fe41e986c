/*
 * Checks SalaryTaxCalculator against hand-worked cumulative withholding figures, to within a cent
 * or less.
 */
package com.melmerix.tools.biz_salarycalculator.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SalaryTaxCalculatorTest {
    private final SalaryTaxCalculator calculator = SalaryTaxCalculator.getInstance();

    @Test
    public void rateStepsUpInTheMonthCumulativeIncomeCrosses36000() {
        // 15000 taxable a month: 45000 by month 3.
        assertEquals(450, calculator.getMonthTax(20000, 2, 0, 0, 0), 0.01);
        // Month 3 tax is the difference of cumulative taxes: 45000*0.10-2520 = 1980 less
        // 30000*0.03 = 900.
        assertEquals(1080, calculator.getMonthTax(20000, 3, 0, 0, 0), 0.01);
        assertEquals(1500, calculator.getMonthTax(20000, 4, 0, 0, 0), 0.01);
        // The year total of 180000 falls in the 20% bracket: 180000*0.2-16920 = 19080.
        assertEquals(19080, calculator.getYearTax(20000, 0, 0, 0), 0.01);
        assertEquals(240000 - 19080, calculator.getYearSalary(20000, 0, 0, 0), 0.01);
    }

    @Test
    public void noTaxBelowThreshold() {
        // 5000 less 500 and the 5000 threshold is negative, so the taxable amount is clamped to 0.
        assertEquals(0, calculator.getMonthTax(5000, 6, 500, 0, 0), 0.001);
        assertEquals(4500, calculator.getMonthSalary(5000, 6, 500, 0, 0), 0.001);
        assertEquals(0, calculator.getYearTax(5000, 500, 0, 0), 0.001);
    }

    @Test
    public void certificateDeductionIsTakenOnce() {
        // 2780 taxable a month less 3600 once.
        assertEquals(0, calculator.getMonthTax(10000, 1, 2220, 0, 3600), 0.001);
        assertEquals(58.8, calculator.getMonthTax(10000, 2, 2220, 0, 3600), 0.001);
        // Month 3: (8340-3600)*0.03 = 142.2, less month 2's 58.8.
        assertEquals(83.4, calculator.getMonthTax(10000, 3, 2220, 0, 3600), 0.001);
        assertEquals(892.8, calculator.getYearTax(10000, 2220, 0, 3600), 0.001);
    }
}
