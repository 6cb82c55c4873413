/*
 * Demonstrates a three-level cascading picker. Hard-coded province, city and district names are
 * given to OptionsPopupWindow, which pops up when the text view is tapped and writes the chosen
 * names back into it.
 */
package com.peldevo.baseapp.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;

public class TestActivity extends Activity{
	private TextView tvOptions;
	OptionsPopupWindow pwOptions;

	private ArrayList<String> options1Items = new ArrayList<String>();
	/**
	 * Entry i holds the cities of province i, so its size must match options1Items.
	 */
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	/**
	 * Entry i, j holds the districts of city j in province i; the nesting must mirror
	 * options2Items exactly, or the lookups in the select listener go out of range.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        tvOptions = (TextView) findViewById(R.id.tvOptions);
        pwOptions = new OptionsPopupWindow(this);
        
        //添加选项数据
        options1Items.add("广东");
        options1Items.add("湖南");
        
        ArrayList<String> options2Items_01=new ArrayList<String>();
        options2Items_01.add("广州");
        options2Items_01.add("佛山");
        options2Items_01.add("东莞");
        ArrayList<String> options2Items_02=new ArrayList<String>();
        options2Items_02.add("长沙");
        options2Items_02.add("岳阳");
        // Order matters: the first city list belongs to the first province, the second to the
        // second.
        options2Items.add(options2Items_01);
        options2Items.add(options2Items_02);
        
        ArrayList<ArrayList<String>> options3Items_01=new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<String>> options3Items_02=new ArrayList<ArrayList<String>>();
        ArrayList<String> options3Items_01_01 = new ArrayList<String>();
        options3Items_01_01.add("白云");
        options3Items_01_01.add("天河");
        options3Items_01_01.add("海珠");
        options3Items_01_01.add("越秀");
        options3Items_01.add(options3Items_01_01);
        ArrayList<String> options3Items_01_02 = new ArrayList<String>();
        options3Items_01_02.add("南海");
        options3Items_01.add(options3Items_01_02);
        ArrayList<String> options3Items_01_03 = new ArrayList<String>();
        options3Items_01_03.add("常平");
        options3Items_01_03.add("虎门");
        options3Items_01.add(options3Items_01_03);
        
        ArrayList<String> options3Items_02_01 = new ArrayList<String>();
        options3Items_02_01.add("长沙1");
        options3Items_02.add(options3Items_02_01);
        ArrayList<String> options3Items_02_02 = new ArrayList<String>();
        options3Items_02_02.add("岳1");
        options3Items_02.add(options3Items_02_02);
        
        // E.g. options3Items.get(0).get(2) is the district list of the first province's third
        // city, "东莞", holding "常平" and "虎门".
        options3Items.add(options3Items_01);
        options3Items.add(options3Items_02);
        
        //三级联动效果
        pwOptions.setPicker(options1Items, options2Items, options3Items, true);
        //设置选择的三级单位
        pwOptions.setLabels("省", "市", "区");
        // Starts on the first province, city and district.
        pwOptions.setSelectOptions(0, 0, 0);
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
			
			// The three indexes walk down the nesting; e.g. (0, 1, 0) gives "广东" + "佛山" + "南海" =
			// "广东佛山南海", with no separator.
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				//返回的分别是三个级别的选中位置
		        String tx = options1Items.get(options1)
		                + options2Items.get(options1).get(option2)
		                + options3Items.get(options1).get(option2).get(options3);
		        tvOptions.setText(tx);
			}
		});
        tvOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the popup at the bottom of the window that holds tvOptions.
				pwOptions.showAtLocation(tvOptions, Gravity.BOTTOM, 0, 0);
			}
		});
    }


}
