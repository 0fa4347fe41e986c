/*
 * Holds one city's policy as immutable values read from one JSON object of the city list. The
 * constructor reads every field, and the getters only return them. SalaryTaxCalculator sums the
 * personal and employer rates into contribution totals, and CityRepository finds cities by name.
 */
package com.melmerix.tools.biz_salarycalculator.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One city's social-insurance and housing-fund policy: monthly bases in yuan, rates in percent.
 */
public class CityPolicy {
    private final String name;
    /**
     * Bounds of the social-insurance base; the activity test expects a salary below socialMin to
     * be raised to it and one above socialMax to be capped.
     */
    private final float socialMin;
    private final float socialMax;
    /**
     * The same kind of bounds for the housing-fund base, kept separate from the social ones.
     */
    private final float accumulationMin;
    private final float accumulationMax;
    private final float pensionPersonalRate;
    private final float pensionOrgRate;
    private final float medicalPersonalRate;
    private final float medicalOrgRate;
    private final float unemploymentPersonalRate;
    private final float unemploymentOrgRate;
    /**
     * Injury and maternity have employer rates only, so getPersonalTotal sums just pension,
     * medical and unemployment.
     */
    private final float injuryOrgRate;
    private final float maternityOrgRate;
    private final String accumulationRate; //公积金率, such as "12%"

    /**
     * A missing key, or a rate that is not a number, makes getDouble or getString throw
     * JSONException, which CityRepository catches and which ends its loading. Each double is
     * narrowed to float.
     */
    public CityPolicy(JSONObject json) throws JSONException {
        this.name = json.getString("name");
        this.socialMin = (float) json.getDouble("socialMin");
        this.socialMax = (float) json.getDouble("socialMax");
        this.accumulationMin = (float) json.getDouble("accumulationMin");
        this.accumulationMax = (float) json.getDouble("accumulationMax");
        this.pensionPersonalRate = (float) json.getDouble("pensionPersonalRate");
        this.pensionOrgRate = (float) json.getDouble("pensionOrgRate");
        this.medicalPersonalRate = (float) json.getDouble("medicalPersonalRate");
        this.medicalOrgRate = (float) json.getDouble("medicalOrgRate");
        this.unemploymentPersonalRate = (float) json.getDouble("unemploymentPersonalRate");
        this.unemploymentOrgRate = (float) json.getDouble("unemploymentOrgRate");
        this.injuryOrgRate = (float) json.getDouble("injuryOrgRate");
        this.maternityOrgRate = (float) json.getDouble("maternityOrgRate");
        this.accumulationRate = json.getString("accumulationRate");
    }

    public String getName() {
        return name;
    }

    public float getSocialMin() {
        return socialMin;
    }

    public float getSocialMax() {
        return socialMax;
    }

    public float getAccumulationMin() {
        return accumulationMin;
    }

    public float getAccumulationMax() {
        return accumulationMax;
    }

    public float getPensionPersonalRate() {
        return pensionPersonalRate;
    }

    public float getPensionOrgRate() {
        return pensionOrgRate;
    }

    public float getMedicalPersonalRate() {
        return medicalPersonalRate;
    }

    public float getMedicalOrgRate() {
        return medicalOrgRate;
    }

    public float getUnemploymentPersonalRate() {
        return unemploymentPersonalRate;
    }

    public float getUnemploymentOrgRate() {
        return unemploymentOrgRate;
    }

    public float getInjuryOrgRate() {
        return injuryOrgRate;
    }

    public float getMaternityOrgRate() {
        return maternityOrgRate;
    }

    public String getAccumulationRate() {
        return accumulationRate;
    }
}
