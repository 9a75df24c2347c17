/*
 * Form for entering a contact address: name, sex chosen by radio button, phone, area, complex name
 * and building number. The back icon finishes the activity. Saving reads every field and shows
 * them together in a long toast; nothing is stored or returned to the caller.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.bdys.R;

public class AddressAddActivity extends Activity {
	private ImageView Ic_back;
	private EditText Address_name,Address_phone,Address_area,Address_area_detail,Address_unit;
	private TextView Address_save;
	private RadioGroup Address_sex;
	private RadioButton RadioButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		Ic_back = (ImageView) findViewById(R.id.ic_back);
		Ic_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Address_name = (EditText) findViewById(R.id.address_name);
		Address_sex = (RadioGroup) findViewById(R.id.address_sex);
		// This lookup runs once at creation; saving looks the checked button up again through
		// selectRadioBtn so the current choice is used.
		RadioButton = (RadioButton) findViewById(Address_sex.getCheckedRadioButtonId());
		Address_phone = (EditText) findViewById(R.id.address_phone);
		Address_area = (EditText) findViewById(R.id.address_area);
		Address_area_detail = (EditText) findViewById(R.id.address_area_detail);
		Address_unit = (EditText) findViewById(R.id.address_unit);
		Address_save = (TextView) findViewById(R.id.address_save);
		Address_save.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Field values are read as typed, without trimming or validation, so empty fields
				// appear as empty text in the toast.
				String name = Address_name.getText().toString();
				String sex = selectRadioBtn();
				String phone = Address_phone.getText().toString();
				String area = Address_area.getText().toString();
				String area_detail = Address_area_detail.getText().toString();
				String unit = Address_unit.getText().toString();
				Toast.makeText(getApplicationContext(), "你输入名字是:"+name+"; 性别是"+sex+
						"; 电话是："+phone+"; 地区："+area+"; 小区名是:"+area_detail+"; 楼号是:"+unit, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Requires a checked button: with none, getCheckedRadioButtonId returns -1, findViewById finds
	 * no view and getText throws NullPointerException.
	 */
	private String selectRadioBtn() {
		RadioButton = (RadioButton) findViewById(Address_sex.getCheckedRadioButtonId());
		String sex = RadioButton.getText().toString();
		return sex;
			
	}
	
}
