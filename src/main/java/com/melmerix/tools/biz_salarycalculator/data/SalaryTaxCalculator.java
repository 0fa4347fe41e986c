/*
 * Computes monthly insurance contributions and the income tax due by cumulative withholding. Each
 * month's tax is the tax on all income so far minus the tax on all income before that month. The
 * insurance totals come from a CityPolicy's rates. The tax methods take the personal contribution
 * total as socialTotal, and every tax figure goes through cumulativeTax. The single shared
 * instance holds no mutable state.
 */
package com.melmerix.tools.biz_salarycalculator.data;

import com.melmerix.tools.biz_salarycalculator.model.CityPolicy;

/**
 * Insurance totals and income tax by the cumulative withholding method of the 2019 income-tax
 * law. Rates are in percent; amounts are monthly, in yuan.
 */
public class SalaryTaxCalculator {
    private static final float THRESHOLD = 5000; //起征点
    // Yearly brackets: upper limit of cumulative taxable income, rate, quick deduction.
    private static final double[] LIMITS = {36000, 144000, 300000, 420000, 660000, 960000, Double.MAX_VALUE};
    private static final double[] RATES = {0.03, 0.10, 0.20, 0.25, 0.30, 0.35, 0.45};
    private static final double[] QUICK_DEDUCTIONS = {0, 2520, 16920, 31920, 52920, 85920, 181920};

    private static final SalaryTaxCalculator instance = new SalaryTaxCalculator();

    public static SalaryTaxCalculator getInstance() {
        return instance;
    }

    /**
     * Applies the pension, medical and unemployment personal rates, summed, to the social base,
     * and adds the basic plus extra fund rates on the fund base; for example, a base of 10000 at
     * 8% pension alone gives 800.
     */
    public float getPersonalTotal(float socialBase, float accumulationBase, CityPolicy city, float accumulationRate, float moreAccumulationRate) {
        float socialRate = city.getPensionPersonalRate() + city.getMedicalPersonalRate() + city.getUnemploymentPersonalRate();
        return socialBase * socialRate / 100 + accumulationBase * (accumulationRate + moreAccumulationRate) / 100;
    }

    /**
     * Adds the injury and maternity rates, which have no personal side, and uses the same fund
     * rates as the personal share.
     */
    public float getOrgTotal(float socialBase, float accumulationBase, CityPolicy city, float accumulationRate, float moreAccumulationRate) {
        float socialRate = city.getPensionOrgRate() + city.getMedicalOrgRate() + city.getUnemploymentOrgRate()
                + city.getInjuryOrgRate() + city.getMaternityOrgRate();
        return socialBase * socialRate / 100 + accumulationBase * (accumulationRate + moreAccumulationRate) / 100;
    }

    /**
     * For month 1 the second call uses month 0, whose taxable amount is 0, so the first month's
     * tax is the whole cumulative tax.
     */
    public float getMonthTax(float salary, int month, float socialTotal, float otherDeduction, float educationDeduction) {
        return (float) (cumulativeTax(salary, month, socialTotal, otherDeduction, educationDeduction)
                - cumulativeTax(salary, month - 1, socialTotal, otherDeduction, educationDeduction));
    }

    public float getMonthSalary(float salary, int month, float socialTotal, float otherDeduction, float educationDeduction) {
        return salary - socialTotal - getMonthTax(salary, month, socialTotal, otherDeduction, educationDeduction);
    }

    public float getYearTax(float salary, float socialTotal, float otherDeduction, float educationDeduction) {
        return (float) cumulativeTax(salary, 12, socialTotal, otherDeduction, educationDeduction);
    }

    public float getYearSalary(float salary, float socialTotal, float otherDeduction, float educationDeduction) {
        return (float) (12 * ((double) salary - socialTotal) - cumulativeTax(salary, 12, socialTotal, otherDeduction, educationDeduction));
    }

    /**
     * Tax on the income of months 1 to month together; 0 for month 0.
     */
    private double cumulativeTax(float salary, int month, float socialTotal, float otherDeduction, float educationDeduction) {
        // educationDeduction is subtracted once, not per month: 2780 a month less 3600 gives 0 in
        // month 1 and 1960 in month 2.
        double taxable = Math.max(0, month * ((double) salary - socialTotal - THRESHOLD - otherDeduction) - educationDeduction);
        int bracket = 0;
        // Double.MAX_VALUE ends the search. A total of exactly 36000 stays at 3%, while 45000
        // moves to 10%: 45000*0.10-2520 = 1980.
        while (taxable > LIMITS[bracket]) {
            bracket++;
        }
        return taxable * RATES[bracket] - QUICK_DEDUCTIONS[bracket];
    }
}
