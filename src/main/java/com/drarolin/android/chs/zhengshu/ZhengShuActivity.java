/*
 * Lets the user enter or edit one certificate record (name, code and a grade picked from a list)
 * and returns it to the calling screen as a result. onCreate injects the views, then initData
 * fills the fields from the launching Intent when it carries a zhengshu_position other than -1,
 * and can lock them read-only. Tapping the submit area in onClick checks the trimmed inputs and,
 * if they pass, returns them with the same position via setResult(RESULT_OK) before finishing. The
 * back area finishes without setting a result.
 */
package com.drarolin.android.chs.zhengshu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.view.MyAlertDialogView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ZhengShuActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.top_back)
	private RelativeLayout top_back;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_submit)
	private RelativeLayout top_submit;
	@ViewInject(R.id.et_zhengshu_mingcheng)
	private EditText et_zhengshu_mingcheng;
	@ViewInject(R.id.et_zhengshu_bianhao)
	private EditText et_zhengshu_bianhao;
	@ViewInject(R.id.tv_zhengshu_dengji)
	private TextView tv_zhengshu_dengji;
	@ViewInject(R.id.rl_zhengshu_dengji)
	private RelativeLayout rl_zhengshu_dengji;
	@ViewInject(R.id.et_zhengshu_fazheng)
	private EditText et_zhengshu_fazheng;
	private MyAlertDialogView myAlertDialogView;
	private String sp_zhengshu_name = "";
	private String sp_zhengshu_code = "";
	private String sp_zhengshu_dengji = "";
	private String sp_zhengshu_jigou = "";
	/**
	 * Index passed in by the caller. -1 means a new entry, and the value is sent back unchanged in
	 * the result Intent.
	 */
	private int sp_zhengshu_position = -1;
	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zheng_shu);
		toastUtil = ToastUtil.getInstance(this);
		// initView must run first because it does the xUtils injection that fills the view fields
		// initData writes to. In the other order those fields would still be null.
		initView();
		initData();

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			sp_zhengshu_position = intent.getIntExtra("zhengshu_position", -1);
			// With no position extra, the default -1 skips all prefilling, so the screen starts
			// blank for a new entry.
			if (-1 != sp_zhengshu_position) {
				sp_zhengshu_name = intent.getStringExtra("zhengshu_name");
				sp_zhengshu_code = intent.getStringExtra("zhengshu_code");
				sp_zhengshu_dengji = intent.getStringExtra("zhengshu_dengji");
				et_zhengshu_mingcheng.setText(sp_zhengshu_name);
				et_zhengshu_bianhao.setText(sp_zhengshu_code);
				tv_zhengshu_dengji.setText(sp_zhengshu_dengji);
				// Editing stays enabled unless the caller passes false. In that case the name and
				// code fields are disabled, the grade row stops responding to clicks and the save
				// area is hidden.
				boolean flag_isZhengShuCanEdit = intent.getBooleanExtra(
						"Flag_isZhengShuCanEdit", true);
				if (!flag_isZhengShuCanEdit) {
					et_zhengshu_mingcheng.setEnabled(false);
					et_zhengshu_bianhao.setEnabled(false);
					rl_zhengshu_dengji.setClickable(false);
					top_submit.setVisibility(View.GONE);
				}
			}

		}
	}

	private void initView() {
		// Binds every @ViewInject field to its view in the layout set just before; until this call
		// those fields are null.
		x.view().inject(this);
		top_title.setText("添加证书");
		top_right.setText("保存");
		top_right.setTextColor(getResources().getColor(R.color.yanzhengma));
		top_submit.setVisibility(View.VISIBLE);
		top_back.setOnClickListener(this);
		top_submit.setOnClickListener(this);
		rl_zhengshu_dengji.setOnClickListener(this);
		et_zhengshu_mingcheng.addTextChangedListener(myTextWatcher);
	}

	private TextWatcher myTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.top_submit:
			sp_zhengshu_name = et_zhengshu_mingcheng.getText().toString()
					.trim();
			sp_zhengshu_code = et_zhengshu_bianhao.getText().toString().trim();
			sp_zhengshu_dengji = tv_zhengshu_dengji.getText().toString().trim();
			// Lengths come from the base class's getLength, not String.length(). A name is
			// accepted only from 4 to 128 inclusive, so a length of 3 shows a toast and returns
			// with nothing saved.
			if (getLength(sp_zhengshu_name) < 4
					|| (getLength(sp_zhengshu_name) > 128)) {
				toastUtil.ToastForClient("证书有效长度为4~128个字符");
				return;
			}
			if (getLength(sp_zhengshu_code) < 4
					|| getLength(sp_zhengshu_code) > 32) {
				toastUtil.ToastForClient("证书编号有效长度为4~32个字符");
				return;
			}

			// The grade label is filled from the Intent or the picker dialog, so an empty label
			// means neither supplied a grade.
			if (TextUtils.isEmpty(sp_zhengshu_dengji)) {
				toastUtil.ToastForClient("请选择证书等级");
				return;
			}
			Intent data = new Intent();
			data.putExtra("zhengshu_name", sp_zhengshu_name);
			data.putExtra("zhengshu_code", sp_zhengshu_code);
			data.putExtra("zhengshu_dengji", sp_zhengshu_dengji);
			data.putExtra("zhengshu_position", sp_zhengshu_position);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.rl_zhengshu_dengji:
			// A new dialog is built on every tap. showBaseDialog gets the grade options and the
			// label that will show the choice.
			myAlertDialogView = new MyAlertDialogView(mContext);
			myAlertDialogView.getMyDaialogTitleTextView().setText("请选择证书等级");
			showBaseDialog(ConstansUtil.mDatas_zhengshu_dengji,
					myAlertDialogView, tv_zhengshu_dengji);
			break;
		default:
			break;
		}
	}
}
