/*
 * Lets the user pick a city, enter a pre-tax monthly salary, set optional social-insurance and
 * housing-fund bases and choose special deductions, then shows a contribution breakdown and a
 * month-by-month tax and take-home table. initViews wires the widgets first, then initCity
 * restores the saved city. Choosing a city stores its name in SharedPreferences and resets the
 * form. While a base field is disabled, it follows the salary, clamped into the current city's
 * range. Calculating checks that city data is loaded and a salary is present, then fills both
 * tables through SalaryTaxCalculator from the field values read at that moment.
 */
package com.melmerix.tools.biz_salarycalculator.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.tools.biz_salarycalculator.R;
import com.melmerix.tools.biz_salarycalculator.base.BaseActivity;
import com.melmerix.tools.biz_salarycalculator.data.CityRepository;
import com.melmerix.tools.biz_salarycalculator.data.SalaryTaxCalculator;
import com.melmerix.tools.biz_salarycalculator.model.CityPolicy;
import com.melmerix.tools.biz_salarycalculator.util.AppLogger;
import com.melmerix.tools.biz_salarycalculator.util.EventTracker;
import com.melmerix.tools.biz_salarycalculator.util.SalaryReporter;

import java.util.Arrays;
import java.util.List;

/**
 * Serves as the shared item listener for the deduction spinners and as the click listener for the
 * calculate view and the professional-version view.
 */
public class SalaryCalculatorMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Spinner citySpinner;
    private Spinner accumulationRateSpinner;
    private Spinner moreAccumulationRateSpinner;
    private Spinner zinvSpinner;
    private Spinner jiaoyuSpinner;
    private Spinner daikuanSpinner;
    private Spinner zhufangSpinner;
    private Spinner laorenSpinner;
    private EditText socialEditText;
    private EditText accumulationEditText;
    private EditText dabingEditText;
    private CheckBox socialCheckBox;
    private CheckBox accumulationCheckBox;
    private EditText salaryEditText;
    /**
     * Policy of the selected city. The text watcher, the clamping helpers and the result views all
     * read it, so initCity sets it before the user can type or calculate.
     */
    private CityPolicy currentCity;

    private LinearLayout socialContainer;
    private LinearLayout monthContainer;

    private float moreAccumulationRate; //补充公积金率
    private float accumulationRate; //公积金率
    private boolean hasEducationDeduction; //继续教育学历范围
    private float educationDeduction; //继续教育学历范围
    /**
     * Shows whether the salary is at or below the city's social-insurance minimum, inside the
     * range, or at or above the maximum; accumulationMinTag does the same for the housing-fund
     * range.
     */
    private TextView socialMinTag;
    private TextView accumulationMinTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_calculator_main);
        
        EventTracker.onEvent(this, "enter", "salary"); // 核心事件打点
        
        initTitleBar("新个税计算器", true);
        initViews();
        initCity();
    }

    @Override
    protected void onPause() { // 核心事件打点 begin
        EventTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        EventTracker.onResume(this);
        super.onResume();
    } // 核心事件打点 end

    /**
     * Binds every widget before registering any listener, because the listeners read fields that
     * are looked up here.
     */
    private void initViews() { // 核心方法
        citySpinner = findViewById(R.id.spinner_cities);
        accumulationRateSpinner = findViewById(R.id.spinner_accumulation_rate);
        moreAccumulationRateSpinner = findViewById(R.id.spinner_more_accumulation_rate);
        zinvSpinner = findViewById(R.id.spinner_spinner_zinv);
        jiaoyuSpinner = findViewById(R.id.spinner_jiaoyu);
        daikuanSpinner = findViewById(R.id.spinner_daikuan);
        zhufangSpinner = findViewById(R.id.spinner_zhufang);
        laorenSpinner = findViewById(R.id.spinner_laoren);

        socialContainer = findViewById(R.id.social_container);
        monthContainer = findViewById(R.id.monthContainer);

        socialEditText = findViewById(R.id.et_social);
        accumulationEditText = findViewById(R.id.et_accumulation);
        dabingEditText = findViewById(R.id.et_dabing);
        socialCheckBox = findViewById(R.id.cb_social);
        accumulationCheckBox = findViewById(R.id.cb_accumulation);
        salaryEditText = findViewById(R.id.et_loan);

        socialMinTag = findViewById(R.id.tv_social_min_tag);
        accumulationMinTag = findViewById(R.id.tv_accumulation_min_tag);
        
        findViewById(R.id.btn_calculator).setOnClickListener(this);
        findViewById(R.id.tv_professional).setOnClickListener(this);

        // Runs on each keystroke in the salary field. It first lets refreshMinLimits copy the
        // salary into any disabled base field, then updates both limit tags. An empty field reads
        // as -1, which is at or below any positive minimum, so it shows the lower-limit tag. For
        // example, with a social range of 3000 to 25000, a salary of 3000 shows the lower tag,
        // 10000 clears it and 25000 shows the upper tag.
        salaryEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshMinLimits();
                float salary = getSalary();
                if(salary <= currentCity.getSocialMin()){
                    socialMinTag.setText("(下限)");
                }else if(salary < currentCity.getSocialMax()){
                    socialMinTag.setText("");
                }else{
                    socialMinTag.setText("(上限)");
                }
                if(salary <= currentCity.getAccumulationMin()){
                    accumulationMinTag.setText("(下限)");
                }else if(salary < currentCity.getAccumulationMax()){
                    accumulationMinTag.setText("");
                }else{
                    accumulationMinTag.setText("(上限)");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        socialCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                onSocialCheckChanged(checked);
            }
        });
        accumulationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton view, boolean checked) {
                onAccumulationCheckChanged(checked);
            }
        });
        // setupSpinner installs the activity as listener. The two rate spinners get their own
        // listeners further down, which replace it, so only the five deduction spinners reach
        // onItemSelected.
        setupSpinner(R.array.accumulation_rate, accumulationRateSpinner, "accumulation");
        setupSpinner(R.array.more_accumulation_rate, moreAccumulationRateSpinner, "more_accumulation");

        setupSpinner(R.array.zinv, zinvSpinner, "zinv");
        setupSpinner(R.array.jiaoyu, jiaoyuSpinner, "jiaoyu");
        setupSpinner(R.array.daikuan, daikuanSpinner, "daikuan");
        setupSpinner(R.array.zhufang, zhufangSpinner, "zhufang");
        setupSpinner(R.array.laoren, laorenSpinner, "laoren");
        accumulationRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected position itself. showSocialDetails later passes this value
                // as the rate for both the personal and the employer housing-fund cells.
                accumulationRate = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        moreAccumulationRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                moreAccumulationRate = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The adapter gets the repository's list, and the listener resolves the city by the same
        // position, so both must come from the same ordered list.
        this.citySpinner.setAdapter(new CityAdapter(this, CityRepository.getInstance(this).getCities()));
        this.citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection replaces the city, clears every input, stores the name and
                // records an event, in that order. saveCity needs currentCity to be replaced
                // already.
                currentCity = CityRepository.getInstance(SalaryCalculatorMainActivity.this).getCity(position);
                resetForm();
                saveCity();
                EventTracker.onEvent(SalaryCalculatorMainActivity.this, "select", currentCity.getName()); // 核心事件打点
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 保存城市偏好至本地
     */
    private void saveCity() {
        AppLogger.log("saveCity + " + currentCity.getName());
        // Writes the name under a fixed key with commit, which writes synchronously, so the value
        // is stored before the method returns. loadCityFromLocal reads the same file and key.
        SharedPreferences preferences = getSharedPreferences("city_prefs", MODE_PRIVATE);
        preferences.edit().putString("CUR_CITY_KEY", currentCity.getName()).commit();
    }

    /**
     * 从本地加载城市偏好
     */
    private CityPolicy loadCityFromLocal() {
        SharedPreferences preferences = getSharedPreferences("city_prefs", MODE_PRIVATE);
        AppLogger.log("loadCityFromLocal + " + preferences.getString("CUR_CITY_KEY", ""));
        // When nothing has been stored, the lookup receives the default value. initCity treats a
        // null result as meaning no saved city.
        return CityRepository.getInstance(this).findCity(preferences.getString("CUR_CITY_KEY", ""));
    }

    /**
     * 初始化城市
     */
    private void initCity() {
        // Falls back to the repository's first city when no saved one is found. Only a restored
        // city moves the spinner, since a spinner with an adapter starts at position 0. Both base
        // fields then start at the city's minimums, and the housing-fund spinner follows the
        // city's default rate.
        CityPolicy localCity = loadCityFromLocal();
        if (localCity == null) {
            this.currentCity = CityRepository.getInstance(this).getCity(0);
        } else {
            this.currentCity = localCity;
            citySpinner.setSelection(CityRepository.getInstance(this).indexOf(currentCity));
        }
        this.socialEditText.setText(String.valueOf(this.currentCity.getSocialMin()));
        this.accumulationEditText.setText(String.valueOf(this.currentCity.getAccumulationMin()));
        this.syncAccumulationRate();
    }

    /**
     * 重置表单
     */
    private void resetForm() {
        // Clearing salaryEditText fires the text watcher, which clamps only disabled fields. The
        // base fields are disabled and the boxes unchecked after that, so refreshMinLimits is
        // called again at the end to bring both bases into the new city's range.
        this.accumulationRate = 0;
        this.moreAccumulationRate = 0;
        this.salaryEditText.setText("");
        this.socialEditText.setEnabled(false);
        this.accumulationEditText.setEnabled(false);
        this.socialCheckBox.setChecked(false);
        this.accumulationCheckBox.setChecked(false);
        // Moving the deduction spinners back to position 0 shows no toast and records no event,
        // because onItemSelected ignores position 0.
        this.zinvSpinner.setSelection(0);
        this.jiaoyuSpinner.setSelection(0);
        this.dabingEditText.setText("");
        this.daikuanSpinner.setSelection(0);
        this.zhufangSpinner.setSelection(0);
        this.laorenSpinner.setSelection(0);

        // Cleared here as well as in getSpecialDeductions, so a reset form never carries an
        // earlier education deduction into the next calculation.
        this.hasEducationDeduction = false;
        this.educationDeduction = 0;

        this.refreshMinLimits();
        // Runs after the rates are zeroed, so the housing-fund spinner lands on the new city's
        // default rather than 0, while the supplementary rate goes back to the first entry.
        this.syncAccumulationRate();
        this.resetMoreAccumulation();

        // Hides the earlier results so they are not shown against a different city's inputs.
        findViewById(R.id.calculator_res_container).setVisibility(View.GONE);
    }

    /**
     * 同步公积金比例
     */
    private void syncAccumulationRate() {
        // Takes the city's default rate as a string and finds its position in the same array the
        // spinner displays. The match is by exact text, so the repository string must be spelled
        // as in the array. The index is stored in accumulationRate as well as selected, so the
        // field is right even before the spinner listener runs.
        String rate = CityRepository.getInstance(this).getAccumulationRate(this.currentCity);
        String[] array = getResources().getStringArray(R.array.accumulation_rate);
        int index = Arrays.asList(array).indexOf(rate);
        this.accumulationRateSpinner.setSelection(index);
        accumulationRate = index;
    }

    /**
     * Checking the box makes the base editable by hand. Unchecking it rewrites the base from the
     * salary clamped to the city's range, which discards any value typed in.
     */
    private void onSocialCheckChanged(boolean checked) {
        this.socialEditText.setEnabled(checked);
        if(!checked){
            clampToRange(getSalary(), currentCity.getSocialMin(), currentCity.getSocialMax(), socialEditText);
        }
    }

    private void onAccumulationCheckChanged(boolean checked) {
        this.accumulationEditText.setEnabled(checked);
        if(!checked){
            clampToRange(getSalary(), currentCity.getAccumulationMin(), currentCity.getAccumulationMax(), accumulationEditText);
        }
    }

    /**
     * Overwrites only disabled base fields, so a value the user typed with the box checked
     * survives later salary edits.
     */
    private void refreshMinLimits() {
        if(!this.socialEditText.isEnabled()){
            clampToRange(getSalary(), currentCity.getSocialMin(), currentCity.getSocialMax(), socialEditText);
        }
        if(!this.accumulationEditText.isEnabled()){
            clampToRange(getSalary(), currentCity.getAccumulationMin(), currentCity.getAccumulationMax(), accumulationEditText);
        }
    }

    /**
     * Writes the salary, bounded by min and max, as text. With min 3000 and max 25000, a salary of
     * 2000 gives "3000.0", 10000 gives "10000.0" and 30000 gives "25000.0". An empty salary
     * arrives as -1 and so yields the minimum.
     */
    private void clampToRange(float salary, float min, float max, EditText editText) {
        if(salary< min){
            editText.setText(String.valueOf(min));
        }else if(salary < max){
            editText.setText(String.valueOf(salary));
        } else {
            editText.setText(String.valueOf(max));
        }
    }

    private void resetMoreAccumulation() {
        // Puts the supplementary spinner on its first entry and zeroes the stored rate directly,
        // so the field is right even if no selection callback follows.
        this.moreAccumulationRateSpinner.setSelection(0);
        moreAccumulationRate = 0;
    }

    /**
     * Fills the spinner from a string-array resource and tags it with a key. onItemSelected reads
     * the tag to tell the spinners apart, so each deduction spinner's tag must match a case there.
     */
    private void setupSpinner(int arrayId, Spinner spinner, String tag) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        spinner.setTag(tag);
    }

    /**
     * Runs its checks in order: city data must be loaded, then the salary must parse to zero or
     * more. Each failure records an event, shows a toast and stops. A salary of 0 passes, since
     * only the -1 empty marker is below zero.
     */
    private void onCalculate() {
        EventTracker.onEvent(this, "click", "calculator"); // 核心事件打点
        
        if (!CityRepository.getInstance(this).isLoaded()) {
            EventTracker.onEvent(this, "calculator", "not_init"); // 核心事件打点
            
            Toast.makeText(this, "资源加载中，请稍等", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.getSalary() < 0) {
            EventTracker.onEvent(this, "calculator", "loan_empty"); // 核心事件打点
            
            Toast.makeText(this, "税前工资(月薪)不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        
        EventTracker.onEvent(this, "calculator", "salary_" + this.getSalary()); // 核心事件打点
        
        SalaryReporter.report(this, salaryEditText);
        Toast.makeText(this, "小主，您的工资单已呈上", Toast.LENGTH_SHORT).show();

        // Makes the results visible, then rebuilds both tables from the current field values. Each
        // table clears its container first, so pressing calculate again replaces the rows rather
        // than adding to them.
        findViewById(R.id.calculator_res_container).setVisibility(View.VISIBLE); // 核心UI变化
        showSocialDetails();
        showMonthlyTable();
    }

    private void showSocialDetails() {
        // 清理"社保详情"显示区域
        socialContainer.removeAllViews();
        // 导入资源文件
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header row reuses the item layout with its default text colour, while the data rows
        // built by addInsuranceRow are set to black.
        View itemView = inflater.inflate(R.layout.social_item, socialContainer, false);
        TextView title = itemView.findViewById(R.id.title);
        TextView personal_value = itemView.findViewById(R.id.personal_value);
        TextView org_value = itemView.findViewById(R.id.org_value);
        title.setText("类别");
        personal_value.setText("个人应缴部分");
        org_value.setText("单位应缴部分");
        // 将view添加到容器中
        socialContainer.addView(itemView);
        addInsuranceRow("养老保险", this.currentCity.getPensionPersonalRate(), this.currentCity.getPensionOrgRate(), this.getSocialBase());
        addInsuranceRow("医疗保险", this.currentCity.getMedicalPersonalRate(), this.currentCity.getMedicalOrgRate(), this.getSocialBase());
        addInsuranceRow("失业保险", this.currentCity.getUnemploymentPersonalRate(), this.currentCity.getUnemploymentOrgRate(), this.getSocialBase());
        // The injury and maternity rows pass 0 as the personal rate, so for a non-negative base
        // their personal cell shows 0.00(0.0).
        addInsuranceRow("工伤保险", 0, this.currentCity.getInjuryOrgRate(), this.getSocialBase());
        addInsuranceRow("生育保险", 0, this.currentCity.getMaternityOrgRate(), this.getSocialBase());
        addInsuranceRow("住房公积金", accumulationRate, accumulationRate, this.getAccumulationBase());
        addInsuranceRow("补充公积金", moreAccumulationRate, moreAccumulationRate, this.getAccumulationBase());

        // 共计
        itemView = inflater.inflate(R.layout.social_item, socialContainer, false);
        title = itemView.findViewById(R.id.title);
        personal_value = itemView.findViewById(R.id.personal_value);
        org_value = itemView.findViewById(R.id.org_value);
        title.setText("共计支出");
        // The totals come from SalaryTaxCalculator rather than from summing the rows above, so
        // they match only while the same bases, city and rates are passed to both.
        personal_value.setText(String.format("%.2f", SalaryTaxCalculator.getInstance().getPersonalTotal(this.getSocialBase(), this.getAccumulationBase(), this.currentCity, accumulationRate, moreAccumulationRate)));
        org_value.setText(String.format("%.2f", SalaryTaxCalculator.getInstance().getOrgTotal(this.getSocialBase(), this.getAccumulationBase(), this.currentCity, accumulationRate, moreAccumulationRate)));
        // 将view添加到容器中
        socialContainer.addView(itemView);
        
        // Records the same personal total shown in the row above, computed again with identical
        // arguments.
        EventTracker.onEvent(SalaryCalculatorMainActivity.this, "calculator_res", "social_" + SalaryTaxCalculator.getInstance().getPersonalTotal(this.getSocialBase(), this.getAccumulationBase(), this.currentCity, accumulationRate, moreAccumulationRate)); // 核心事件打点
    }

    /**
     * Each cell shows the amount, base times rate divided by 100, followed by the rate in
     * brackets. For example, rate 8 on base 5000 gives "400.00(8.0)", and the span from "("
     * through ")" colours "(8.0)" red. The span indices rely on the format always producing
     * exactly one bracket pair.
     */
    private void addInsuranceRow(String type, float personalRate, float orgRate, float socialBase) {
        View view = LayoutInflater.from(this).inflate(R.layout.social_item, socialContainer, false);
        TextView title = view.findViewById(R.id.title);
        TextView personal_value = view.findViewById(R.id.personal_value);
        TextView org_value = view.findViewById(R.id.org_value);
        title.setTextColor(Color.BLACK);
        personal_value.setTextColor(Color.BLACK);
        org_value.setTextColor(Color.BLACK);
        title.setText(type);

        String content = String.format("%.2f(%.1f)", personalRate * socialBase / 100, personalRate);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), content.indexOf("("), content.indexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        personal_value.setText(spannableString);

        content = String.format("%.2f(%.1f)", socialBase * orgRate / 100, orgRate);
        spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), content.indexOf("("), content.indexOf(")") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        org_value.setText(spannableString);

        socialContainer.addView(view);
    }

    /**
     * The social total and the special deductions are computed once before the loop and reused for
     * every row. getSpecialDeductions also sets educationDeduction, so it must run before the
     * calculator calls that read that field.
     */
    private void showMonthlyTable() {
        // 清理"工资明细"显示区域
        monthContainer.removeAllViews();
        // 导入资源文件
        LayoutInflater inflater = LayoutInflater.from(this);
        View itemView = inflater.inflate(R.layout.salary_item_header, monthContainer, false);
        TextView monthTv = itemView.findViewById(R.id.month_head);
        TextView taxTv = itemView.findViewById(R.id.tax_head);
        TextView salaryTv = itemView.findViewById(R.id.salary_head);
        monthTv.setText("月份");
        taxTv.setText("扣除税");
        salaryTv.setText("到手收入");
        // 将view添加到容器中
        monthContainer.addView(itemView);
        // 循环输出
        float salary = this.getSalary();
        float socialTotal = SalaryTaxCalculator.getInstance().getPersonalTotal(this.getSocialBase(), this.getAccumulationBase(), this.currentCity, this.accumulationRate, this.moreAccumulationRate);
        float otherDeduction = this.getSpecialDeductions();
        // Passes 1 to 12 are the months and send the month number to the calculator. Pass 13 is
        // the yearly total row and uses the year methods instead.
        for (int i = 1; i <= 13; i++) {
            itemView = inflater.inflate(R.layout.salary_item, monthContainer, false);
            monthTv = itemView.findViewById(R.id.month);
            taxTv = itemView.findViewById(R.id.tax);
            salaryTv = itemView.findViewById(R.id.salary);
            if (i == 13) {
                monthTv.setText("累计");
                taxTv.setText(String.format("%.2f", SalaryTaxCalculator.getInstance().getYearTax(salary, socialTotal, otherDeduction, educationDeduction)));
                salaryTv.setText(String.format("%.2f", SalaryTaxCalculator.getInstance().getYearSalary(salary, socialTotal, otherDeduction, educationDeduction)));
            } else {
                monthTv.setText(String.format("%d月", i));
                taxTv.setText(String.format("%.2f", SalaryTaxCalculator.getInstance().getMonthTax(salary, i, socialTotal, otherDeduction, educationDeduction)));
                salaryTv.setText(String.format("%.2f", SalaryTaxCalculator.getInstance().getMonthSalary(salary, i, socialTotal, otherDeduction, educationDeduction)));
            }
            monthContainer.addView(itemView);
        }
        
        EventTracker.onEvent(SalaryCalculatorMainActivity.this, "calculator", "year_tax_" + SalaryTaxCalculator.getInstance().getYearTax(salary, socialTotal, otherDeduction, educationDeduction)); // 核心事件打点
        EventTracker.onEvent(SalaryCalculatorMainActivity.this, "calculator", "year_salary_" + SalaryTaxCalculator.getInstance().getYearSalary(salary, socialTotal, otherDeduction, educationDeduction)); // 核心事件打点
    }

    /**
     * Each deduction spinner has a parallel value array read at the selected position. Every value
     * array therefore needs at least as many entries as its display array, and each entry must
     * parse as a float, or parseFloat throws. The method returns the sum. As a side effect it
     * records the education choice in the two fields: 3600 for positions 2 and 3, and 0 otherwise.
     */
    private float getSpecialDeductions() {
        float deduction = 0.0F;
        deduction += Float.parseFloat(getResources().getStringArray(R.array.zinv_value)[zinvSpinner.getSelectedItemPosition()]);

        int jiaoyuPosition = jiaoyuSpinner.getSelectedItemPosition();
        if (jiaoyuPosition == 3 || jiaoyuPosition == 2) {
            hasEducationDeduction = true;
            educationDeduction = 3600;
        } else {
            hasEducationDeduction = false;
            educationDeduction = 0;
        }
        deduction += Float.parseFloat(getResources().getStringArray(R.array.jiaoyu_value)[jiaoyuSpinner.getSelectedItemPosition()]);
        deduction += Float.parseFloat(getResources().getStringArray(R.array.daikuan_value)[daikuanSpinner.getSelectedItemPosition()]);
        deduction += Float.parseFloat(getResources().getStringArray(R.array.zhufang_value)[zhufangSpinner.getSelectedItemPosition()]);
        deduction += Float.parseFloat(getResources().getStringArray(R.array.laoren_value)[laorenSpinner.getSelectedItemPosition()]);
        return deduction;
    }

    /**
     * Dispatches by view id between the two views registered in initViews; any other id is
     * ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_calculator) {
            onCalculate();
        } else if (id == R.id.tv_professional) {
            Toast.makeText(this, "专业版税法计算器，敬请期待！", Toast.LENGTH_SHORT).show();
        }
    }

    private float getSocialBase() {
        // An empty base field, or one holding no number yet such as a lone ".", counts as 0.
        try {
            return TextUtils.isEmpty(this.socialEditText.getText().toString()) ? 0.0F : Float.parseFloat(socialEditText.getText().toString());
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }

    /**
     * Follows the same rule as getSocialBase: empty or unparsable text counts as 0, unlike the
     * salary's -1 marker.
     */
    private float getAccumulationBase() {
        try {
            return TextUtils.isEmpty(this.accumulationEditText.getText().toString()) ? 0.0F : Float.parseFloat(accumulationEditText.getText().toString());
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }

    private float getSalary() {
        // -1 marks an empty field, or one holding no number yet such as a lone ".". onCalculate
        // and the limit tags rely on it being below zero.
        try {
            return TextUtils.isEmpty(this.salaryEditText.getText().toString()) ? -1.0F : Float.parseFloat(salaryEditText.getText().toString());
        } catch (NumberFormatException e) {
            return -1.0F;
        }
    }

    /**
     * Only the five deduction spinners reach this method. An empty tag or position 0 is skipped,
     * so resets to the first entry neither show a toast nor record an event. Any other choice
     * shows a toast with the matching explanation text and records the choice's label, and a tag
     * with no matching case does nothing.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLogger.log("item tag = " + parent.getTag() + "id = " + id);
        String tag = (String) parent.getTag();
        if (!TextUtils.isEmpty(tag) && position != 0)
            switch (tag) {
                case "zinv" :
                    this.showSpinnerToast("子女教育", R.array.zinv_txt, position);
                    trackSpinnerSelection("zinv", R.array.zinv, position);
                    break;
                case "jiaoyu" :
                    this.showSpinnerToast("继续教育", R.array.jiaoyu_txt, position);
                    trackSpinnerSelection("jiaoyu", R.array.jiaoyu, position);
                    break;
                case "daikuan" :
                    this.showSpinnerToast("贷款利息", R.array.daikuan_txt, position);
                    trackSpinnerSelection("daikuan", R.array.daikuan, position);
                    break;
                case "zhufang" :
                    this.showSpinnerToast("住房租金", R.array.zhufang_txt, position);
                    trackSpinnerSelection("zhufang", R.array.zhufang, position);
                    break;
                case "laoren" :
                    this.showSpinnerToast("赡养老人", R.array.laoren_txt, position);
                    trackSpinnerSelection("laoren", R.array.laoren, position);
                    break;
            }
    }
    
    private void trackSpinnerSelection(String tag, int sid, int position) { // 核心事件打点
        // Builds the event label from the tag and the display text at the chosen position, for
        // example "zinv_" followed by the chosen entry.
        EventTracker.onEvent(SalaryCalculatorMainActivity.this, "special", tag + "_" + getResources().getStringArray(sid)[position]); // 核心事件打点
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void showSpinnerToast(String tag, int sid, int position) {
        // Reads the explanation array at the same position as the display array, so the two arrays
        // must stay aligned entry for entry.
        Toast.makeText(this, tag + ":" + getResources().getStringArray(sid)[position], Toast.LENGTH_SHORT).show();
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0L;

    public void onBackPressed() {
        this.onExitPressed();
    }

    /**
     * Consumes the back key and routes it to the same two-press exit as onBackPressed; other keys
     * get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onExitPressed() {
        // Closes only when the previous toast press was at most 2000 ms ago. After a press at
        // 10000 ms, a press at 11500 ms finishes the screen, while a press at 12500 ms shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
            Toast.makeText(this, "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Caches a city row's name view, so a recycled row skips the lookup by id.
     */
    static class ViewHolder {
        TextView nameView;
    }

    /**
     * Lists city names for the city spinner. The selection listener in initViews resolves the city
     * by position from the repository rather than through getItem. BaseAdapter's drop-down view
     * defaults to getView, so the open list and the closed spinner share spinner_item.
     */
    private static class CityAdapter extends BaseAdapter {
        private Context context;

        private List<CityPolicy> cities;

        public CityAdapter(Context context, List<CityPolicy> cities) {
            this.context = context;
            this.cities = cities;
        }

        public int getCount() {
            // A null list gives an empty spinner instead of failing.
            return this.cities == null ? 0 : this.cities.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView;
            ViewHolder holder;
            // Inflates a new row the first time and stores its holder in the row's tag. A recycled
            // convertView already carries its holder, so only the text is updated.
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = LayoutInflater.from(this.context).inflate(R.layout.spinner_item, parent, false);
                holder.nameView = itemView.findViewById(R.id.name);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(this.cities.get(position).getName());
            return itemView;
        }
    }
}
