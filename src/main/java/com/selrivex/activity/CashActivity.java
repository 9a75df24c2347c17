/*
 * Withdrawal screen that binds the balance, amount, payment method and account views from
 * activity_cash. The back icon finishes the activity. Choosing Alipay or WeChat in the radio group
 * shows a long toast naming the chosen method, and the account and amount fields are only looked
 * up.
 */
package com.selrivex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.bdys.R;

public class CashActivity extends Activity {

	private TextView  My_money;
	private EditText Cash_money;
	private RadioGroup Pay_sort;
	private RadioButton Pay_alipay;
	private RadioButton Pay_wechat;
	private EditText Pay_account;
	private ImageView Ic_back;
	private Button Btn_cash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash);
		
		Ic_back = (ImageView) findViewById(R.id.ic_back);
		Ic_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CashActivity.this.finish();
			}
		});
		My_money = (TextView) findViewById(R.id.my_money);//获取余额
		Cash_money = (EditText) findViewById(R.id.cash_money);//提现金额
		Pay_sort = (RadioGroup) findViewById(R.id.pay_sort);//选择支付方式
		Pay_alipay = (RadioButton) findViewById(R.id.pay_alipay);//支付宝
		Pay_wechat = (RadioButton) findViewById(R.id.pay_wechat);//微信
		// checkedId is compared with each button's view ID. Any other ID, such as -1 when the
		// selection is cleared, shows nothing.
		Pay_sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==Pay_alipay.getId()){
					Toast.makeText(getApplicationContext(), "你选择了支付宝支付", Toast.LENGTH_LONG).show();
				}else if(checkedId==Pay_wechat.getId()){
					Toast.makeText(getApplicationContext(), "你选择了微信支付", Toast.LENGTH_LONG).show();
				}
			}
		});
		Pay_account = (EditText) findViewById(R.id.pay_account);//获取支付账号
		Btn_cash = (Button) findViewById(R.id.btn_cash);
	}

}
